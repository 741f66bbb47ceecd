/*
 * Returns the download link only for the entry matching this fixed id and link that is
 * unauthorized, otherwise null.
 */
package com.lorvabex.app

fun officialPublisherUrl(app:CatalogApp):String?=
    app.takeIf{it.id=="youtube-premium"&&it.download=="https://www.youtube.com/premium"&&!it.authorized}?.download
