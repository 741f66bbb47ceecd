package com.lorvabex.app

import java.io.File
import java.io.FileNotFoundException
import java.io.SyncFailedException

class CatalogCache(private val file: File) {
    /**
     * A missing, empty or over-1,000,000-byte file, or one the validator rejects, yields null
     * instead of throwing.
     */
    fun load(validate: (String) -> Unit): String? = runCatching {
        require(file.length() in 1..1_000_000)
        file.readText().also(validate)
    }.getOrNull()

    @Throws(FileNotFoundException::class, SyncFailedException::class)
    fun save(text: String, validate: (String) -> Unit) = synchronized(writeLock) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        // The limit counts UTF-8 bytes, matching the file-length check in load.
        require(bytes.size <= 1_000_000)
        validate(text)
        file.parentFile?.mkdirs()
        // Write and sync a temporary file first, then swap it in place of the cache file.
        val temporary = File(file.parentFile, "${file.name}.tmp")
        try {
            temporary.outputStream().use { output ->
                output.write(text.toByteArray(Charsets.UTF_8))
                output.fd.sync()
            }
            replaceCatalogFile(temporary, file)
        } finally {
            // Removes any leftover temporary file when the write or swap fails.
            temporary.delete()
        }
    }

    companion object {
        /**
         * Held in the companion, so writes from every instance are serialized, even those to
         * different files.
         */
        private val writeLock = Any()
    }
}
