package org.nordador.orqa.xpath;

/**
 * The condition {@link XPath#waitForNode} waits for.
 */
public enum XPathWaitType {
    EXIST, NOT_EXIST, CONTAINS, STARTS_WITH, ENDS_WITH, EQUAL, NOT_EQUAL
}
