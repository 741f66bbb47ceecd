package com.lorvabex.app

internal class OpenTargetOrDetailsAndDownload(
    private val app: CatalogApp,
    private val onOpen: (String) -> Unit,
    private val onDetails: (CatalogApp) -> Unit,
    private val onDownload: (CatalogApp) -> Unit,
) : (String) -> Unit {

    // Apps with an official publisher open the target directly; others show details and start the download.
    override fun invoke(target: String) {
        when {
            officialPublisherUrl(app) != null -> onOpen(target)
            else -> {
                // Both callbacks run, details before download, and target is ignored on this
                // branch.
                onDetails(app)
                onDownload(app)
            }
        }
    }
}
