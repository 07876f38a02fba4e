/*
 * Holds one message string as a read-only property.
 */
package app.model

class MessageWrapper(val msg:String)
