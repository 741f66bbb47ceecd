/*
 * Gson adapter that converts threeten OffsetDateTime values to and from JSON strings using a
 * single formatter. The default is ISO offset date-time, so the offset is written and then read
 * back.
 */
package au.kinde.sdk.infrastructure

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

class OffsetDateTimeAdapter(
    private val formatter: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME,
) : TypeAdapter<OffsetDateTime?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: OffsetDateTime?) {
        when (value) {
            null -> out?.nullValue()
            else -> out?.value(formatter.format(value))
        }
    }

    /**
     * Text without an offset, or any other text the formatter rejects, makes OffsetDateTime.parse
     * throw; nothing here catches it.
     */
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): OffsetDateTime? =
        when (reader?.peek()) {
            // Consuming the null token keeps the reader aligned with the next value.
            JsonToken.NULL -> null.also { reader?.nextNull() }
            else -> reader?.nextString()?.let { OffsetDateTime.parse(it, formatter) }
        }
}
