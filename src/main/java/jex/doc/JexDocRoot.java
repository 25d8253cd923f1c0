/*
 * Empty public class whose only constructor just calls Object's.
 */
package jex.doc;

public class JexDocRoot {

    public JexDocRoot() {
        super();
    }

}
