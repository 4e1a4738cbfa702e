/*
 * UI steps that LoginActionRunnable carries out on the login helper activity.
 */
package com.meldarex.security.login;

enum LoginAction {
   ACTION_ENABLE_LOGIN,
   ACTION_SHOW_DIALOG,
   ACTION_DISMISS_DIALOG
}
