/*
 * Gson adapter that stores byte arrays as JSON strings. It decodes the bytes as UTF-8 when writing
 * and encodes the string back to UTF-8 bytes when reading; JSON null maps to Kotlin null in both
 * directions.
 */
package au.kinde.sdk.infrastructure

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class ByteArrayAdapter : TypeAdapter<ByteArray>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter?, value: ByteArray?) {
        when (value) {
            null -> out?.nullValue()
            else -> out?.value(value.toString(Charsets.UTF_8))
        }
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): ByteArray? =
        when (reader?.peek()) {
            // nextNull consumes the null token so the reader moves past it before null is
            // returned.
            JsonToken.NULL -> null.also { reader?.nextNull() }
            else -> reader?.nextString()?.toByteArray(Charsets.UTF_8)
        }
}
