@file:Suppress(
    "MatchingDeclarationName",
    "PackageNaming",
    "TooManyFunctions",
)

package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each value captures no state, so one shared instance can be passed to every composition rather
 * than building a new lambda on each recomposition.
 */
object ComposableSingletonsOnlineCatalogPanelKt {
    
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so values of this type
     * serve as button labels.
     */
    internal val `lambda$1065103513`: @Composable RowScope.() -> Unit = {
        Text("Refresh online drafts")
    }
    
    internal val `lambda$1751491959`: @Composable RowScope.() -> Unit = {
        Text(text = "Edit online draft")
    }
    
    internal val `lambda$-1476026962`: @Composable RowScope.() -> Unit = {
        Text(text = "Review publication")
    }
    
    internal val `lambda$-1629800017`: @Composable RowScope.() -> Unit = {
        Text(text = "Remove from app & website")
    }
    
    internal val `lambda$-1783573072`: @Composable RowScope.() -> Unit = {
        Text(text = "Delete online draft")
    }
    
    internal val `lambda$-1177001428`: @Composable RowScope.() -> Unit = {
        Text(text = "Remove from app & website")
    }
    
    internal val `lambda$754767807`: @Composable RowScope.() -> Unit = {
        Text(text = "Publish APK & catalog")
    }
    
    internal val `lambda$-117642755`: @Composable RowScope.() -> Unit = {
        Text("Keep private")
    }
    
    internal val `lambda$-1917998800`: @Composable RowScope.() -> Unit = {
        Text("Remove")
    }
    
    internal val `lambda$1102044850`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
    
    /**
     * A plain () -> Unit fits slots that take no row receiver, such as a dialog title or body
     * text.
     */
    internal val `lambda$1512328120`: @Composable () -> Unit = {
        Text("This removes the app from the public catalog used by the User app and website.")
    }
    
    internal val `lambda$-2042457033`: @Composable RowScope.() -> Unit = {
        Text("Delete")
    }
    
    internal val `lambda$1384582901`: @Composable RowScope.() -> Unit = {
        Text("Keep")
    }
    
    internal val `lambda$1652426064`: @Composable () -> Unit = {
        Text("Delete online draft?")
    }
    
    internal val `lambda$1218462383`: @Composable () -> Unit = {
        Text(
            text = "This deletes the server draft only. A published entry must be withdrawn before its " +
                "draft can be deleted. Local drafts stay on this device.",
        )
    }
}
