/*
 * Six download states: Idle, Downloading, Validating, Ready, Failed and Cancelled.
 */
package com.lorvabex.app

enum class DownloadStage { Idle, Downloading, Validating, Ready, Failed, Cancelled }
