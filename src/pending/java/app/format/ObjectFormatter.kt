/*
 * Turns arbitrary values into indented, readable text for logging. formatValue picks a layout by
 * runtime type (containers, strings that look like JSON or XML, throwables, boxed primitives, and
 * other objects read field by field through reflection), and nested values recurse back into
 * formatValue. appendEntries and appendLines put container entries one per indented line, or all
 * on one line once the count passes a Builder limit. The instance keeps a visited list during
 * recursion to mark cycles, and toLimitedString clears it after each top-level value, so one
 * instance holds state between calls.
 */
package app.format

import android.util.Log
import c9.const__2
import c9.throws__2
import ja.native__2
import java.io.StringReader
import java.io.StringWriter
import java.lang.reflect.Modifier
import javax.xml.parsers.SAXParserFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.sax.SAXSource
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject
import org.xml.sax.InputSource

/**
 * 描述 ：对象格式化输出类.
 */
class ObjectFormatter private constructor(private val builder: Builder) {

    /**
     * Holds the objects currently being expanded, from the root down to the present one, compared
     * by identity in formatChain.
     */
    private val visited = mutableListOf<Any>()
    private val indent = "    "

    /**
     * @param args 不定参数
     * @return message+参数的String形式
     * 格式化输出合成：保留原格式
     */
    fun format2(message: String, vararg args: Any?): String {
        // Each argument is fully formatted and cut to the root line limit before it is placed into
        // the message.
        val list = args.map { toLimitedString(it) }.toTypedArray()
        // When const__2.E9 over the converted list gives an empty result, the message is returned
        // untouched; otherwise " %s" is appended and String.format fills it with the converted
        // arguments.
        return if (const__2.E9(list).isEmpty()) message
        else String.format((message + " %s"), *list)
    }

    /**
     * 输出其String形式.
     * 根据输出限制
     * 进行拼接
     */
    fun toLimitedString(obj: Any?): String {
        val sb = formatValue(obj)
        // Resets cycle tracking so the next top-level call starts fresh.
        visited.clear()
        val lines = sb.lines()
        return if (lines.size.exceedsLimit(builder.rootMaxSize)) {
            buildString {
                lines.forEachIndexed { index, line ->
                    if (index < builder.rootMaxSize - 1) appendLine(line)
                    else append(native__2.const__4(line))
                }
            }
        } else {
            // Within the limit, the formatted text is returned as built.
            sb.toString()
        }
    }

    /**
     * @return [StringBuilder] 格式化后的对象
     * 对传入对象进行分类处理.
     */
    fun formatValue(obj: Any?): StringBuilder =
        when {
            // 空对象
            obj == null -> StringBuilder()
            // 容器对象
            obj is Collection<*> -> formatChain(obj) { formatCollection(obj) }
            // Containers go through formatChain so that a container reached again inside itself is
            // not expanded a second time.
            obj is Map<*, *> -> formatChain(obj) { formatMap(obj) }
            // Arrays are handed to throws__2.a and then laid out like a collection.
            obj is Array<*> -> formatChain(obj) { formatCollection(throws__2.a(*obj)) }
            // string对象
            obj is String -> formatString(obj)
            // throwable对象
            obj is Throwable -> formatThrowable(obj)
            // 基本类型
            obj is Int || obj is Boolean
                    || obj is Short || obj is Char
                    || obj is Byte || obj is Long
                    || obj is Float || obj is Double -> StringBuilder(obj.toString())
            else -> formatChain(obj) { formatObject(obj) }
        }

    /**
     * 格式化Map对象.
     */
    private fun formatMap(map: Map<*, *>): StringBuilder =
        StringBuilder().apply {
            append("{")
            // When the entry count is above mapMaxSize, the entries are written on one line, e.g.
            // "{a:1, b:2, c:3}" with a limit of 2.
            val oneLine = map.size.exceedsLimit(builder.mapMaxSize)
            appendEntries(map.entries.iterator(), oneLine)
            append("}")
        }

    /**
     * 格式化为一般性对象（意味着对象很特殊）.
     * 进行成字段的获取并格式化拼接，
     * 遇到循环引用进行跳出.
     */
    private fun formatObject(obj: Any): StringBuilder {
        val fieldsMap = mutableMapOf<String, Any?>()
        // systemClz 作为分隔符，直接toString
        val systemClz = obj.javaClass.name
        // Platform and library classes are printed with their own toString instead of having their
        // fields expanded.
        if (systemClz.startsWith("android") ||
            systemClz.startsWith("java")
            || systemClz.startsWith("javax")
            || systemClz.startsWith("kotlin"))
            return StringBuilder(obj.toString())

        return StringBuilder().apply {
            // The header shows the simple class name, e.g. "[User]{", before the field entries.
            append("[${obj.javaClass.simpleName}]{")
            // Fields from the class and its superclasses are gathered into a LinkedHashMap. A
            // superclass field with the same name replaces the value but keeps the position of the
            // first entry.
            collectFields(obj, obj.javaClass, fieldsMap)
            val oneLine = fieldsMap.size.exceedsLimit(builder.mapMaxSize)
            appendEntries(fieldsMap.entries.iterator(), oneLine)
            append("}")
        }

    }

    /**
     * 格式化String对象.
     */
    private fun formatString(obj: String): StringBuilder {
        return when {
            // The choice between JSON object, JSON array and XML rests only on the first and last
            // characters. A parse failure falls back to the raw string.
            obj.startsWith("{") && obj.endsWith("}") -> {
                formatJsonObject(obj)
            }
            obj.startsWith("[") && obj.endsWith("]") -> {
                formatJsonArray(obj)
            }
            obj.startsWith("<") && obj.endsWith(">") -> {
                formatXml(obj)
            }
            else -> StringBuilder(obj)
        }
    }

    /**
     * 格式化Collection对象.
     * :拆分成多行，递归格式化再拼接.
     */
    private fun formatCollection(collection: Collection<*>): StringBuilder {
        return StringBuilder().apply {
            append("[")
            val oneLine = collection.size.exceedsLimit(builder.collectionMaxSize)
            appendEntries(collection.iterator(), oneLine)
            append("]")
        }
    }

    /**
     * format元素遍历、拼接.
     */
    private fun StringBuilder.appendEntries(iterator: Iterator<*>, oneLine: Boolean) {
        // For a multi-line map with two entries the result is "{\n    a:1, \n    b:2\n}". Every
        // entry except the last ends with ", ".
        while (iterator.hasNext()) {
            if (!oneLine) append("\n")
            val item = iterator.next()
            val formatEntry = StringBuilder().apply {
                // Map entries are written as key:value, with the key and the value each formatted
                // recursively.
                if (item is Map.Entry<*, *>) {
                    append(formatValue(item.key))
                    append(":")
                    append(formatValue(item.value))
                } else {
                    append(formatValue(item))
                }
                if (iterator.hasNext()) append(", ")
            }
            appendLines(formatEntry, oneLine)
        }
        // Closes the last entry's line so the closing bracket sits on its own line.
        if (!oneLine) append("\n")
    }

    /**
     * 字符串拆分计数拼接.
     * 同时添加缩进.
     */
    private fun StringBuilder.appendLines(
        entry: java.lang.StringBuilder,
        oneLine: Boolean,
    ) {
        // Continuation lines of a nested entry get one more indent level. Empty lines after the
        // first are dropped, and no break follows the final line.
        val lines = entry.lines()
        lines.onEachIndexed { index, line ->
            if (index == 0) {
                // In one-line mode only the first line of an entry skips the indent; its later
                // lines are still indented.
                if (!oneLine) append(indent)
                append(line)
                if (lines.size > 1) append("\n")
            } else if (line.isNotEmpty()) {
                append(indent)
                append(line)
                append(if (index != lines.size - 1) "\n" else "")
            }
        }
    }

    /**
     * 格式化Xml对象.
     */
    private fun formatXml(target: String): StringBuilder {
        return try {
            val reader = SAXParserFactory.newInstance().newSAXParser().xmlReader.apply {
                // External entities resolve to empty input, so the transform never reads external
                // resources.
                setEntityResolver { _, _ -> InputSource(StringReader("")) }
            }
            val inputSource = SAXSource(reader, InputSource(StringReader(target)))
            val outputSource = StreamResult(StringWriter())
            val transformer = TransformerFactory.newInstance().newTransformer().apply {
                // Output is indented by two spaces per level through the xalan indent-amount
                // property.
                setOutputProperty(OutputKeys.INDENT, "yes")
                setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2")
            }
            transformer.transform(inputSource, outputSource)
            // A line break is inserted after every ">", which separates tags that the transform
            // left on one line.
            val xmlAddedLineSeparator = outputSource.writer.toString().replace(">".toRegex(),">\n")
            // Up to mapMaxSize lines, or with no limit set, the text is returned as is. Beyond
            // that, each line passes through native__2.const__4 and the results are joined with no
            // separator.
            if (!xmlAddedLineSeparator.lines().size.exceedsLimit(builder.mapMaxSize)) {
                return StringBuilder().append(xmlAddedLineSeparator)
            }
            StringBuilder().apply {
                xmlAddedLineSeparator.lines().onEach {
                    append(native__2.const__4(it))
                }
            }
        } catch (e: TransformerException) {
            StringBuilder(target)
        }
    }

    /**
     * 格式化JSONArray对象.
     */
    private fun formatJsonArray(target: String): StringBuilder {
        return try {
            val json = JSONArray(target)
            val length = json.length()
            StringBuilder().apply {
                append("[")
                val oneLine = length.exceedsLimit(builder.collectionMaxSize)
                for (index in 0 until length) {
                    if (!oneLine) append("\n")
                    val sbEntry = StringBuilder().apply {
                        // Each element is taken as a string and passed through formatString, so
                        // nested JSON objects and arrays are expanded too. Elements are separated
                        // by "," without a space.
                        val element = json.optString(index)
                        append(formatString(element))
                        if (index != length - 1) append(",")
                    }
                    appendLines(sbEntry, oneLine)
                }
                if (!oneLine) append("\n")
                append("]")
            }
        } catch (e: Exception) {
            StringBuilder(target)
        }
    }

    /**
     * 格式化JSONObject对象.
     */
    private fun formatJsonObject(target: String): StringBuilder {
        return try {
            val json = JSONObject(target)
            val length = json.length()
            return StringBuilder().apply {
                append("{")
                val keys = json.keys()
                val oneLine = length.exceedsLimit(builder.mapMaxSize)
                while (keys.hasNext()) {
                    if (!oneLine) append("\n")
                    val key = keys.next()
                    val sbEntry = StringBuilder().apply {
                        // Keys pass through formatString, but values are appended with optString
                        // as raw text, so nested JSON inside an object is not expanded.
                        append(formatString(key))
                        append(":")
                        append(json.optString(key))
                        if (keys.hasNext()) append(", ")
                    }
                    appendLines(sbEntry, oneLine)
                }
                if (!oneLine) append("\n")
                append("}")
            }
        } catch (e: Exception) {
            StringBuilder(target)
        }
    }

    /**
     * 格式化Throwable对象.
     * 获取栈信息字符串返回.
     */
    private fun formatThrowable(obj: Throwable) = StringBuilder(Log.getStackTraceString(obj))

    /**
     * 判断是否超出限制.
     */
    private fun Int.exceedsLimit(limit: Int): Boolean = limit >= 0 && this > limit

    /**
     * 字段遍历收集.
     * @param obj 对象实例.
     * @param tz 起始类.
     * @param map 目的.
     */
    private fun collectFields(obj: Any, tz: Class<*>, map: MutableMap<String, Any?>) {
        // systemClz 作为分隔符，直接返回
        val systemClz = tz.name
        // The recursion ends at the first class whose name starts with one of these prefixes.
        // java.lang.Object always matches, so superclass is never read from Object.
        if (systemClz.startsWith("android")
            || systemClz.startsWith("java")
            || systemClz.startsWith("javax")
            || systemClz.startsWith("kotlin"))
            return
        for (field in tz.declaredFields) {
            // Static fields belong to the class, not the instance, so they are skipped.
            if (Modifier.isStatic(field.modifiers)) continue
            if (!field.isAccessible) field.isAccessible = true
            // Fields holding null are left out of the output.
            val value = field.get(obj) ?: continue

            map[field.name] = value
        }

        // Continues with the superclass, so subclass fields are inserted before inherited ones.
        return collectFields(obj, tz.superclass, map)
    }

    /**
     * 循环引用检测.
     * 已访问过的对象不再展开.
     */
    private fun formatChain(
        any: Any,
        block: () -> StringBuilder
    ): StringBuilder {
        // Only ancestors of the current value are in visited, so the same object appearing twice
        // side by side is expanded both times. Only a true cycle prints the "circle ref" marker.
        return if (visited.any { it === any }) {
            StringBuilder("{(circle ref):${any.javaClass.simpleName}}")
        } else {
            visited.add(any)
            try {
                block()
            } finally {
                // Pops this value after its block finishes, even when the block throws, so later
                // siblings are not reported as cycles.
                visited.removeAt(visited.lastIndex)
            }
        }
    }

    /**
     * 构造器.
     */
    class Builder {
        /**
         * -1 means no limit. rootMaxSize caps the lines of a top-level result in toLimitedString.
         */
        var rootMaxSize = -1
        /**
         * Limits element counts for collections, arrays and JSON arrays before they switch to
         * one-line layout.
         */
        var collectionMaxSize = -1
        /**
         * Limits entry counts for maps, object fields and JSON objects, and line counts for XML
         * output.
         */
        var mapMaxSize = -1
        fun build() = ObjectFormatter(this)
    }

    /**
     * Object's holder.
     */
    companion object {
        @JvmStatic
        fun newBuilder() = Builder()

        @JvmStatic
        val defaultFormatter: ObjectFormatter by lazy {
            Builder().build()
        }
    }
}
