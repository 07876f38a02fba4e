/*
 * Wraps a private string that callers read only through getText.
 */
package app.model

class TextWrapper(private val msg: String){
    fun getText(): String{
        return msg
    }

}
