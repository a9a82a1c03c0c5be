/*
 * Declares an empty public class with no fields or methods.
 */
package ir.ObvoTix.MainSys;

public class SettingsHolder {
}
