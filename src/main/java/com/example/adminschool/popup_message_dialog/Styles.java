/*
 * Popup styles; FAILED is the only constant and adds the alert icon.
 */
package com.example.adminschool.popup_message_dialog;

public enum Styles {
    FAILED
}
