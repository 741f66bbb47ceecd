package com.lorvabex.app

import java.net.URI

/**
 * Each fixed tab maps to keywords in the lowercased category. "Mod Apps" needs the whole word mod
 * or modded, so "model" does not match. Any other tab needs an exact case-insensitive match.
 */
fun matches(app:CatalogApp,category:String)=
    when(category){"All"->true;"Social"->app.category.lowercase().contains(Regex("social|communication"));"Mod Apps"->app.category.lowercase().contains(Regex("\\bmod(?:ded)?\\b"));"Earning"->app.category.lowercase()=="earning";"Tools"->app.category.lowercase().contains(Regex("tools|utilities"));"Streaming"->app.category.lowercase().contains(Regex("stream|video|music|audio"));"Gaming"->app.category.lowercase().contains("gam");else->app.category.lowercase()==category.lowercase()}

// Accepts only https addresses with a public, named host (no user info, IP literals or local names).
fun publicHttps(value:String):String?=
    runCatching{
        val uri=URI(value)
        val host=uri.host?.lowercase()
        if(uri.scheme=="https"&&uri.userInfo==null&&host!=null&&host!="localhost"&&'.' in host&&!host.endsWith(".local")&&!host.matches(Regex("[0-9.]+"))&&!host.contains(':')){
            uri.toASCIIString()
        }else{
            null
        }
    }.getOrNull()

private const val Telegram="https://t.me/sample_channel"
