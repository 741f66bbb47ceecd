/*
 * Keeps the admin login screen's fixed Compose content as top-level lambdas, so each slot gets the
 * same instance on every recomposition. The receiver type decides where each one fits: ColumnScope
 * lambdas go into column content, RowScope lambdas into row slots such as button bodies, and
 * lambdas without a receiver into slots like icons or text-field labels.
 */
package com.lorvabex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val adminLoginBackIcon: @Composable () -> Unit = {
    Glyph(icon = R.drawable.ic_back, description = "Back from Admin Login")
}

/**
 * Relies on the caller's column to stack the title above the note, which is drawn in the Secondary
 * color.
 */
internal val adminLoginHeader: @Composable ColumnScope.() -> Unit = {
    Text(
        text = "Premium Hub administration",
        style = MaterialTheme.typography.titleLarge,
    )
    Text(
        text = "Private catalog management. Access is verified by the server; public registration is closed.",
        color = Secondary,
    )
}

internal val openCatalogManagerLabel: @Composable RowScope.() -> Unit = {
    Text("Open Catalog Manager")
}

internal val adminLogOutLabel: @Composable RowScope.() -> Unit = {
    Text("Log out")
}

internal val signInWithKindeLabel: @Composable RowScope.() -> Unit = {
    Text("Sign in with Kinde")
}

internal val continueInBrowserLabel: @Composable RowScope.() -> Unit = {
    Text("Continue in browser")
}

internal val adminUsernameLabel: @Composable () -> Unit = {
    Text("Administrator username")
}

internal val adminPasswordLabel: @Composable () -> Unit = {
    Text("Password")
}

internal val adminSignInLabel: @Composable RowScope.() -> Unit = {
    Text("Sign in")
}
