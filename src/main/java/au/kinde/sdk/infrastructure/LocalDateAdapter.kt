/*
 * Gson adapter that converts threeten LocalDate values to and from JSON strings using one
 * formatter. The default formatter is ISO local date, and JSON null maps to Kotlin null.
 */
package au.kinde.sdk.infrastructure

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class LocalDateAdapter(
    private val formatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE,
) : TypeAdapter<LocalDate?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: LocalDate?) {
        when (value) {
            null -> out?.nullValue()
            else -> out?.value(formatter.format(value))
        }
    }

    /**
     * A string the formatter cannot parse makes LocalDate.parse throw; this adapter does not catch
     * it.
     */
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): LocalDate? =
        when (reader?.peek()) {
            // Consuming the null token keeps the reader in step for the next value.
            JsonToken.NULL -> null.also { reader?.nextNull() }
            else -> reader?.nextString()?.let { LocalDate.parse(it, formatter) }
        }
}
