/*
 * Shows a non-cancelable dialog asking the user to accept a privacy agreement, with the privacy
 * and user-agreement names in its body turned into tappable links. onCreate inflates the layout,
 * then initView builds the styled text, sizes the containers for the current orientation and wires
 * both buttons. Either button dismisses the dialog, stores the choice in
 * AppConfig2.isPrivacyAgreed and then notifies the PrivacyListener. Link taps only call the
 * listener and leave the dialog open.
 */
package app.miberix

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.R
import common.AppConfig2
import app.util.DeviceUtils
import app.screen.ScreenUtils

class PrivacyDialog(private val activityContext: Context, listener: PrivacyListener) : Dialog(activityContext, R.style.CustomDialog) {
    private val tag = "PrivacyDialog"
    val listener: PrivacyListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy_agreement_guide)
        // Back-key cancel and outside-touch cancel are both off, so the dialog closes only through
        // the two buttons.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    private fun initView() {
        setupPrivacyText()
        findViewById<TextView>(R.id.tv_positive).setOnClickListener { onPositiveClick(it) }
        findViewById<TextView>(R.id.tv_negative).setOnClickListener { onNegativeClick(it) }
    }

    /**
     * Dismisses first, then saves the flag, so the listener already sees the stored value when
     * onAgree runs.
     */
    private fun onPositiveClick(view: View) {
        dismiss()
        AppConfig2.isPrivacyAgreed = true
        listener.onAgree()
    }

    private fun onNegativeClick(view: View) {
        dismiss()
        AppConfig2.isPrivacyAgreed = false
        listener.onRefuse()
    }

    private fun setupPrivacyText() {
        val userPrivacy = context.getString(R.string.login_main_string_user_privacy)
        val userProtocol = context.getString(R.string.login_main_string_user_protocal)
        val sb = SpannableStringBuilder()
        val guideStrings = context.getString(R.string.login_string_personal_information_protection_content)
        sb.append(guideStrings)
        //设置超链接
        val privacyClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener.onPrivacyClick()
            }

            // Keeps the span's default link drawing but removes the underline. The color comes
            // from the separate ForegroundColorSpan.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        val protocolClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener.onProtocolClick()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        // Only the first occurrence of each link text gets the click and color spans. Indices come
        // from the plain string, which lines up with sb because it was appended to an empty
        // builder.
        var startIndex = guideStrings.indexOf(userPrivacy)
        var endIndex = startIndex + userPrivacy.length
        sb.setSpan(privacyClick, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(ForegroundColorSpan(Color.parseColor("#ff2178ff")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        startIndex = guideStrings.indexOf(userProtocol)
        endIndex = startIndex + userProtocol.length
        sb.setSpan(protocolClick, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(ForegroundColorSpan(Color.parseColor("#ff2178ff")), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //调整高度
        adjustHeight(sb)
        val tvContent: TextView = findViewById(R.id.tv_content)
        tvContent.text = sb
        // LinkMovementMethod routes taps on the TextView to the ClickableSpans. Without it the
        // links would not respond.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Resizes the dialog's containers from the screen size by changing the LayoutParams objects
     * the views already hold, so the sizes apply on the next layout pass.
     */
    private fun adjustHeight(sb: SpannableStringBuilder) {
        val  spannableLength:Int=sb.length
        Log.d(tag, "handleHeight:  the spannableLength="+spannableLength)
        val dm = context.resources.displayMetrics
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        Log.d(tag,"handleHeight: ---print the value of screenHeight="+screenHeight);
        Log.d(tag,"handleHeight: ---print the value of screenWidth="+screenWidth);
        val frameParentParam = (findViewById<LinearLayout>(R.id.privacy_linear_parent).layoutParams as FrameLayout.LayoutParams)
        val linearParam = findViewById<LinearLayout>(R.id.linearlayout_privacy).layoutParams as LinearLayout.LayoutParams
        val orientation=ScreenUtils.getOrientation()
        var proportion= screenHeight/spannableLength;
        Log.d(tag,"handleHeight:  current screen direction is :"+orientation+"  proportion="+proportion)
        // Landscape example with a 1920x1080 screen: the outer frame becomes 864 px tall and the
        // content box 1536x384 px.
        if (orientation==Configuration.ORIENTATION_LANDSCAPE){
            frameParentParam.height = screenHeight * 4 / 5
            linearParam.height = screenWidth * 1 / 5
            linearParam.width = screenWidth * 4 / 5
            Log.d(tag,"landcape  is :screenHeight="+screenHeight+"  screenWidht="+screenWidth+", proportion="+proportion)
        }else{
            // Portrait example with a 1080x1920 screen: the content box is 1920/3 = 640 px tall,
            // or 540 px with a navigation bar. Its width and the outer frame keep their layout
            // values.
            if (DeviceUtils.hasNavigationBar(activityContext)){
                linearParam.height = screenHeight * 1 / 3-100
            }else{
                linearParam.height = screenHeight * 1 / 3
            }
            Log.d(tag,"portrait  is :screenHeight="+screenHeight+"  screenWidht="+screenWidth+", proportion="+proportion)
            Log.d(tag,"handleHeight:portrait   linearParam.height="+linearParam.height+"   rotate="+proportion)
        }
    }

    init {
        this.listener = listener
    }

    /**
     * Callbacks for the two link taps and the two button choices. The button callbacks run after
     * the flag is saved.
     */
    interface PrivacyListener {
        fun onPrivacyClick()
        fun onProtocolClick()
        fun onAgree()
        fun onRefuse()
    }
}
