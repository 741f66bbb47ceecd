/*
 * Defines two constants, Local and PublishedCatalog, naming an approval's origin.
 */
package com.lorvabex.app

enum class ApprovalSource { Local, PublishedCatalog }
