package com.lorvabex.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

/**
 * The admin screens' Scaffold on the hub's background and ink colors.
 */
@Composable
fun PremiumScaffold(topBar: @Composable () -> Unit, content: @Composable (PaddingValues) -> Unit) =
    Scaffold(topBar = topBar, containerColor = Background, contentColor = Ink, content = content)
