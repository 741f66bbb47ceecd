/*
 * Holds fixed text labels for entering, adding, removing and refreshing website entries, and for a
 * remove-confirmation prompt, as shared composable lambdas. Each is built once, when the object is
 * first accessed, and then reused. Each instance comes from composableLambdaInstance with its own
 * integer key and a false tracking flag. None reads state, so their output never changes. The
 * plain entries fit slots that take no receiver, and the RowScope entries fit row-scoped content
 * slots.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

internal object ComposableSingletonsEarningWebsitesKt {
    val websiteNameLabel: @Composable () -> Unit = composableLambdaInstance(
        2048235026, false
    ) @Composable {
        Text(text = "Website name")
    } as @Composable () -> Unit

    val websiteLinkLabel: @Composable () -> Unit = composableLambdaInstance(
        -1903634167, false
    ) @Composable {
        Text(text = "Website link (https://)")
    } as @Composable () -> Unit

    val benefitLabel: @Composable () -> Unit = composableLambdaInstance(
        -955144438, false
    ) @Composable {
        Text(text = "Benefit for users")
    } as @Composable () -> Unit

    /**
     * The RowScope receiver is bound to _ and never used; the receiver type only lets this fill a
     * slot typed as row-scoped content.
     */
    val addWebsiteLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1141282968, false
    ) @Composable { _: RowScope ->
        Text(text = "Add website")
    } as @Composable RowScope.() -> Unit

    val removeWebsiteLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        135336267, false
    ) @Composable { _: RowScope ->
        Text(text = "Remove website")
    } as @Composable RowScope.() -> Unit

    val refreshWebsitesLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        399265377, false
    ) @Composable { _: RowScope ->
        Text(text = "Refresh websites")
    } as @Composable RowScope.() -> Unit

    val removeLinkQuestion: @Composable () -> Unit = composableLambdaInstance(
        1492505275, false
    ) @Composable {
        // Only the question is worded here; removeLabel and cancelLabel give the wording for the
        // two answers, and no action is attached to any of them.
        Text(text = "Remove this link from the User app and website?")
    } as @Composable () -> Unit

    val removeLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        842272307, false
    ) @Composable { _: RowScope ->
        Text(text = "Remove")
    } as @Composable RowScope.() -> Unit

    val cancelLabel: @Composable RowScope.() -> Unit = composableLambdaInstance(
        932332597, false
    ) @Composable { _: RowScope ->
        Text(text = "Cancel")
    } as @Composable RowScope.() -> Unit
}
