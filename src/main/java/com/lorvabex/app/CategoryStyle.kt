/*
 * Pairs a catalog category name with its icon number and colour.
 */
package com.lorvabex.app

import androidx.compose.ui.graphics.Color

data class CategoryStyle(val name: String, val icon: Int, val color: Color)
