package listener

/** A setting row's switch was turned on or off. */
interface SettingItemListener {
    fun onSwitchChanged(isChecked: Boolean)
}
