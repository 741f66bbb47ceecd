/*
 * Gson adapter that converts threeten LocalDateTime values to and from JSON strings using the same
 * formatter in both directions. The default is ISO local date-time, and JSON null maps to Kotlin
 * null.
 */
package au.kinde.sdk.infrastructure

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

class LocalDateTimeAdapter(
    private val formatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME,
) : TypeAdapter<LocalDateTime?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: LocalDateTime?) {
        when (value) {
            null -> out?.nullValue()
            else -> out?.value(formatter.format(value))
        }
    }

    /**
     * A string the formatter rejects makes LocalDateTime.parse throw, and the error reaches the
     * caller.
     */
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): LocalDateTime? =
        when (reader?.peek()) {
            // Reading the null token advances the reader before null is returned.
            JsonToken.NULL -> null.also { reader?.nextNull() }
            else -> reader?.nextString()?.let { LocalDateTime.parse(it, formatter) }
        }
}
