// Stand-in for Firebase Auth (com.google.firebase:firebase-auth): settings of an e-mail action link.
package com.google.firebase.auth;

public class ActionCodeSettings {
}
