/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorrobex.qiniuLive.unittest;

public class Alert {
}
