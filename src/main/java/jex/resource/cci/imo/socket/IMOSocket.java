/*
 * Declares an empty public class with no fields or methods.
 */
package jex.resource.cci.imo.socket;

public class IMOSocket {

}
