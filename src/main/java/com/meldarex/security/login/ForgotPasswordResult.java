/*
 * Outcomes of a password-recovery request that ForgotPasswordTask reports to its activity.
 */
package com.meldarex.security.login;

enum ForgotPasswordResult {
   EMAIL_SENT,
   USERNAME_EMPTY,
   ERROR_WRONG_LOGIN,
   ERROR_INVALID_EMAIL,
   ERROR_BAD_CONNECTION,
   ERROR_UNKNOWN
}
