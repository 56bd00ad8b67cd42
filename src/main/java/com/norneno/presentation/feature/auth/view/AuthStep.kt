/*
 * Declares three auth stages: sign-up, PIN entry and final success.
 */
package com.norneno.presentation.feature.auth.view

/** Шаги авторизации */
enum class AuthStep {
    SIGN_UP,
    PIN,
    SUCCESS
}
