/*
 * A list of text lines that caches its joined text. The String constructor splits on "\n" and
 * strips "\r". toString joins lines with "\r\n" but returns the cached text while it still splits
 * into the same lines, so edits to the list force a rebuild. equals and hashCode both use
 * toString.
 */
package org.nordador.orqa.core;

import java.util.LinkedList;

public class LineList extends LinkedList<String> implements ExtendableString {

  private static final long serialVersionUID = 3319727405755605171L;
  private String stringValue;

  public LineList() {
    super();
  }

  /**
   * Example: "a\r\nb" gives ["a","b"] and toString returns "a\r\nb" unchanged. split drops
   * trailing empty lines, so "a\n" gives just ["a"].
   */
  public LineList(String text) {
    stringValue = text;
    for (String line : text.split("\n")) {
      add(line.replace("\r", ""));
    }
  }

  @Override
  public String toString() {
    if (stringValue == null || !matchesText(stringValue)) {
      StringBuilder stringBuilder = new StringBuilder();
      for (String line : this) {
        stringBuilder.append(line);
        stringBuilder.append("\r\n");
      }
      stringValue = stringBuilder.toString();
    }
    return stringValue;
  }

  @Override
  public boolean equals(Object anObject) {
    if (anObject instanceof LineList) {
      return this.toString().equals(anObject.toString());
    }
    // Lets a LineList equal a String with the same text, e.g. ["x"] built with add equals "x\r\n".
    return this.toString().equals(anObject);
  }

  private boolean matchesText(String text) {
    LinkedList<String> lines = new LinkedList<String>();
    for (String line : text.split("\n")) {
      lines.add(line.replace("\r", ""));
    }
    return lines.equals(this);
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

}
