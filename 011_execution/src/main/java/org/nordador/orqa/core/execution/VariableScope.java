/*
 * Holds named variables for script evaluation and exposes them to Groovy through two Binding
 * views: one rejects assignment, and the other writes back into the shared map. Expressions are
 * compiled through ScriptCache against the chosen binding and the library files added so far.
 * Their results have GStrings turned into plain Strings, recursing into arrays, lists and maps.
 * Text can be expanded by replacing each ${...} reference with its evaluated value; in Groovy mode
 * the text is first split so that quoted literals are left untouched. Serialization keeps only the
 * variables and the local-machine-specific names, so after reading, the execution shell is null
 * and the libraries are empty.
 */
package org.nordador.orqa.core.execution;

import groovy.lang.Binding;
import groovy.lang.GString;
import groovy.lang.MissingPropertyException;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.StringUtils;

public class VariableScope implements Serializable
{
  private static final Logger LOG        = Logger.getLogger(VariableScope.class);
  private static final long   serialVersionUID = -1461519900555365872L;
  
  /**
   * Non-greedy capture, so "${a} and ${b}" yields two references "a" and "b" rather than one
   * spanning "a} and ${b".
   */
  private static final Pattern REFERENCE_PATTERN = Pattern.compile("\\$\\{(.*?)\\}");
  /**
   * "'''" must come before "'": the scanners take the first delimiter that matches, and with "'"
   * first, a triple-quoted literal would be split into an empty '' literal plus a stray quote.
   */
  private static final List<String> GROOVY_STRING_LITERALS = Arrays.asList("'''", "'", "\"");
  
  /**
   * Binding name that reads and writes the execution shell's last return value instead of an entry
   * in the variable map.
   */
  public static final String LAST_RETURN_VARIABLE_NAME = "$lastReturnValue"; 
   
  private ExecutionShell executionShell;
  private Map<String, Object> variables;
  /**
   * Marks names whose values getLocalMachineSpecificVariables reports; the values themselves live
   * only in variables.
   */
  private Set<String> localMachineSpeficiVariableNames;
  private Binding readOnlyBinding;
  private Binding readWriteBinding;
  /**
   * Insertion-ordered, so getLibraries returns files in the order they were added.
   */
  private Set<File> libraries;
  
  public VariableScope(ExecutionShell executionShell)
  {
    this.executionShell = executionShell;
    // Wrapped as synchronized because the copying methods lock on this map object while iterating
    // it.
    this.variables = Collections.synchronizedMap(new HashMap<String, Object>());
    this.localMachineSpeficiVariableNames = Collections.synchronizedSet(new HashSet<String>());
    this.readOnlyBinding = new ReadOnlyBinding();
    this.readWriteBinding = new ReadWriteBinding();
    this.libraries = new LinkedHashSet<>();
  }
  
  public void setVariable(String name, Object value)
  {
    variables.put(name, value);
  }
  
  public void setLocalMachineSpecificVariable(String name, Object value)
  {
    // The value goes into the shared map too, so getVariable and the bindings see it like any
    // other; the name set only marks it.
    variables.put(name, value);
    localMachineSpeficiVariableNames.add(name);
  }
  
  public Object getVariable(String name) 
  {
    // Checking the key rather than the value lets a stored null come back as null, while an absent
    // name raises MissingPropertyException, which Groovy treats as an undefined property.
    if (!variables.containsKey(name))
    {
      throw new MissingPropertyException("Undefined variable: " + name);
    }
    
    return variables.get(name);
  }
  
  public void setVariables(Map<String, Object> variables)
  {
    this.variables.putAll(variables);
  }
  
  public void setVariables(VariableScope scope)
  {
    // Copies the other scope's values and its local-machine marks; names already marked here keep
    // their marks even if the other scope has them unmarked.
    this.variables.putAll(scope.getVariables());
    localMachineSpeficiVariableNames.addAll(scope.getLocalMachineSpecificVariables().keySet());
  }

  public Map<String, Object> getVariables()
  {
    // Copying iterates the map, and a synchronized map has to be locked by hand for iteration.
    synchronized (variables)
    {
      return new HashMap<>(variables);
    }
  }
  
  public Map<String, Object> getLocalMachineSpecificVariables()
  {
    // Both locks are held, variables first, so names and values are read as one consistent state;
    // a marked name with no entry maps to null.
    synchronized (variables)
    {
      HashMap<String, Object> result = new HashMap<>();
      synchronized (localMachineSpeficiVariableNames)
      {
        for (String variableName: localMachineSpeficiVariableNames)
          result.put(variableName, variables.get(variableName));
      }
    
      return result;
    }
  }
  
  /**
   * Adds the listed libraries to the libraries used to resolve classes 
   */
  public void addLibraries(Collection<File> libraries)
  {
    synchronized (this.libraries)
    {
      this.libraries.addAll(libraries);
    }
  }

  /**
   * Returns an ordered set of files containing the libraries that are needed to resolve the classes referenced by this variable scope.
   * The files within the set will be ordered from the most specific to the least specific.
   */
  public Set<File> getLibraries()
  {
    synchronized (libraries)
    {
      return new LinkedHashSet<>(libraries);
    }
  }

  public Binding getBinding(boolean readWrite)
  {
    return readWrite ? readWriteBinding : readOnlyBinding;
  }
  
  /**
   * Replaces GString values with their String form, writing the change back in place inside Object
   * arrays, Lists and Maps, and returns the same object. referenceStack holds the chain of
   * ancestors compared by identity, so a list that contains itself is returned unchanged at the
   * second visit instead of recursing forever.
   */
  @SuppressWarnings("unchecked")
  public static Object unboxGStrings(Object value, List<Object> referenceStack)
  {
    /*
     * Check for circular references
     */
    if (referenceStack != null)
    {
      for (Object parent: referenceStack)
        if (parent == value)
          return value;
    }

    try
    {
      if (value instanceof GString)
        return value.toString();

      // Each call gets its own copy, so siblings never see each other on the stack; only true
      // ancestors count as cycles.
      List<Object> childReferenceStack = referenceStack != null ? new LinkedList<>(referenceStack) : new LinkedList<>();
      childReferenceStack.add(value);
      
      if (value instanceof Object[])
      {
        Object[] array = (Object[]) value;
        for (int i = 0; i < array.length; i++)
        {
          Object entry = array[i];
          Object unboxedEntry = unboxGStrings(entry, childReferenceStack);
          // Writes only changed entries, so an array or list without GStrings is never modified.
          if (unboxedEntry != entry)
            array[i] = unboxedEntry;
        }
      }
      else if (value instanceof List)
      {
        List list = (List) value;
        for (int i = 0; i < list.size(); i++)
        {
          Object entry = list.get(i);
          Object unboxedEntry = unboxGStrings(entry, childReferenceStack);
          if (unboxedEntry != entry)
            list.set(i, unboxedEntry);
        }
      }
      else if (value instanceof Map)
      {
        Map map = (Map)value;
        // Iterates a snapshot because the loop removes and puts keys, which would break direct
        // iteration over entrySet.
        List<Map.Entry> entries = new ArrayList<>(map.entrySet());
        for (Map.Entry entry: entries)
        {
          Object unboxedKey = unboxGStrings(entry.getKey(), childReferenceStack);
          Object unboxedValue = unboxGStrings(entry.getValue(), childReferenceStack);
          // A changed key needs remove plus put; for example, a GString key "k${1}" is replaced by
          // the String key "k1", carrying the unboxed value along.
          if (unboxedKey != entry.getKey())
          {
            map.remove(entry.getKey());
            map.put(unboxedKey, unboxedValue);
          }
          else if (unboxedValue != entry.getValue())
          {
            map.put(unboxedKey, unboxedValue);
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, such as writing to an unmodifiable collection, is only logged, and the partly
      // converted value is still returned.
      LOG.error(e.getLocalizedMessage(), e);
    }
    
    return value;
  }
  
  public Object evaluate(String expression, String scriptName, boolean readWrite)
  {
    Binding binding = getBinding(readWrite);
    // Compiles or reuses the script for this expression against the selected binding and the
    // current library files.
    ScriptCache.CachedScript script = ScriptCache.getScript(expression, scriptName, binding, false, libraries);
    return unboxGStrings(script.run(), null);
  }

  public Object evaluate(String expression, boolean readWrite)
  {
    return evaluate(expression, null, readWrite);
  }
  
  /**
   * In Groovy mode, only code outside quotes is substituted. For example, "x == '${y}' + ${z}"
   * splits into "x == ", "'${y}'" and " + ${z}", so ${y} stays literal while ${z} is replaced. An
   * unterminated quote makes the split throw IllegalArgumentException.
   */
  public String evaulateString(String string, boolean groovyExpression)
  {
    /*
     * If expression is not a groovy expression, evaluate it as a string
     */
    if (!groovyExpression)
    {
      return evaluateString(string);
    }
    
    /*
     * Iterate through all detected regions and substitute if needed
     * (non-string regions of a Groovy string can still contain substitutions)
     */
    List<String> expressionSegments = splitGroovyExpressionByStrings(string);
    StringBuilder result = new StringBuilder();
    
    for (String expressionSegment: expressionSegments)
    {
      /*
       * Type of string will be set to true if expressionSegment is a string literal
       */
      boolean embeddedString = false;
      for (String stringLiteral: GROOVY_STRING_LITERALS)
      {
        // A prefix test suffices because the splitter starts every literal segment with its
        // delimiter, and a code segment cannot start with a quote, since that quote would have
        // opened a literal.
        if (expressionSegment.startsWith(stringLiteral))
        {
          embeddedString = true;
          break;
        }
      }
      
      /*
       * Only non-string regions will be substituted
       */
      if (!embeddedString) {
        expressionSegment = evaluateString(expressionSegment);
      }
      
      /*
       * If nested substitutions result in embedded string literals, they won't be processed.
       * 
       * TODO: Should be processed
       */
      
      result.append(expressionSegment);
    }
    
    return result.toString();
  }
  
  private String evaluateString(String string)
  {
    // Each ${expr} is evaluated read-only as its own script named Substitution-1, Substitution-2
    // and so on; a null result becomes "". appendReplacement and appendTail keep the text between
    // and after matches.
    Matcher referenceMatcher = REFERENCE_PATTERN.matcher(string);
    if (referenceMatcher.find())
    {
      /*
       * Whenever a reference pattern matches, append its evaluation to the buffer
       */
      int substituionIndex = 1;
      StringBuffer newValue = new StringBuffer();
      do
      {
        /*
         * Evaluate expression
         */
        String expression = referenceMatcher.group(1);
        String expressionName = "Substitution-" + (substituionIndex++);
        Object expressionResult = evaluate(expression, expressionName, false);
        String expressionResultString = (expressionResult != null) ? expressionResult.toString() : "";
        /*
         * Cut out dollar and braces
         */
        String replacement = Matcher.quoteReplacement(expressionResultString);
        referenceMatcher.appendReplacement(newValue, replacement);
        
      } while (referenceMatcher.find());

      referenceMatcher.appendTail(newValue);
      
      return newValue.toString();
    }

    return string;
  }
  
  /**
   * Parses a given Groovy expression and returns the non-string segments within it as well as the detected string segments separately.
   */
  public static List<String> splitGroovyExpressionByStrings(String expression) throws IllegalArgumentException
  {
    List<String> result = new ArrayList<>();
    
    /*
     * Keep track of currently within a string segment
     */
    String currentStringLiteral = null;
    int currentStringLiteralPosition = 0;
    
    /*
     * Stores the current character region
     */
    StringBuilder currentRegion = new StringBuilder();
    
    char chars[] = expression.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      char c = chars[i];
      if (currentStringLiteral == null)
      {
        /*
         * Check for string literal starts
         */
        for (String stringLiteral: GROOVY_STRING_LITERALS)
        {
          if (StringUtils.isTokenAtIndex(stringLiteral, chars, i))
          {
            if (currentRegion.length() > 0)
            {
              result.add(currentRegion.toString());
              currentRegion = new StringBuilder();
            }
            
            currentRegion.append(stringLiteral);
            currentStringLiteral = stringLiteral;
            currentStringLiteralPosition = i;
            // Skips the rest of a multi-character delimiter; the -1 offsets the loop's own
            // increment.
            i += currentStringLiteral.length() - 1;
            break;
          }
        }

        // The delimiter was already appended, so c is added only when no literal started at this
        // position.
        if (currentStringLiteral == null)
          currentRegion.append(c);
      }
      else if (c == '\\')
      {
        currentRegion.append(c);
        // A backslash at the very end is kept alone, with nothing after it to copy.
        if (i + 1 < chars.length)
        {
          char nextChar = chars[++i];
          currentRegion.append(nextChar);
        }
      }
      else if (StringUtils.isTokenAtIndex(currentStringLiteral, chars, i))
      {
        currentRegion.append(currentStringLiteral);
        result.add(currentRegion.toString());
        i += currentStringLiteral.length() - 1;
        currentRegion = new StringBuilder();
        currentStringLiteral = null;
      }
      else
      {
        currentRegion.append(c);
      }
    }
    
    if (currentRegion.length() > 0)
    {
      result.add(currentRegion.toString());
    }
    
    /*
     * After processing everything, we should no longer be in a string region
     */
    if (currentStringLiteral != null)
    {
      throw new IllegalArgumentException(String.format("Unterminated string literal at position %d %s", currentStringLiteralPosition, currentStringLiteral));
    }

    return result;
  }
  
  /**
   * Routes Groovy lookups to the enclosing scope. "$lastReturnValue" is read from the shell, or is
   * null without one, and "out" always resolves to System.out regardless of the map.
   */
  private class ReadOnlyBinding extends Binding
  {
   
    @Override
    public Object getVariable(String name) 
    {
      if (name.equals(LAST_RETURN_VARIABLE_NAME))
      {
        return (VariableScope.this.executionShell != null) ? VariableScope.this.executionShell.getLastReturnValue() : null;
      }
      else if (name.equals("out"))
      {
        return System.out;
      }
    
      return VariableScope.this.getVariable(name);
    }
   
    @Override
    @SuppressWarnings("rawtypes")
    public Map getVariables()
    {
      return VariableScope.this.getVariables();
    }
   
    @Override
    public boolean hasVariable(String name)
    {
      // "$lastReturnValue" is always reported present; "out" is not reported here, even though
      // getVariable answers it.
      if (name.equals(LAST_RETURN_VARIABLE_NAME))
      {
        return true;
      }
      return VariableScope.this.variables.containsKey(name);
    }
   
    @Override
    public void setVariable(String name, Object value)
    {
      // Throws for every name, so the read-only evaluations used for substitution cannot change
      // any variable.
      throw new RuntimeException(String.format("Variable '%s' can not be assigned here", name));
    }
  }
 
  /**
   * Ordinary names go into the scope's map; "$lastReturnValue" goes to the shell, and is silently
   * dropped when there is no shell.
   */
  private class ReadWriteBinding extends ReadOnlyBinding
  {
    @Override
    public void setVariable(String name, Object value)
    {
      if (name.equals(LAST_RETURN_VARIABLE_NAME))
      {
        if (VariableScope.this.executionShell != null)
        {
          VariableScope.this.executionShell.setLastReturnValue(value);
        }
      }
      else
      {
        VariableScope.this.setVariable(name, value);
      }
    }
  }
  
  private void writeObject(ObjectOutputStream stream) throws IOException
  {
    // Only the two collections are written; the shell, bindings and libraries are rebuilt or left
    // unset on read.
    stream.writeObject(variables);
    stream.writeObject(localMachineSpeficiVariableNames);
  }
  
  @SuppressWarnings("unchecked")
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    this.variables = (Map<String, Object>)stream.readObject();
    this.localMachineSpeficiVariableNames = (Set<String>)stream.readObject();
    // The bindings are inner-class instances, so they are recreated to refer to this deserialized
    // scope.
    this.readOnlyBinding = new ReadOnlyBinding();
    this.readWriteBinding = new ReadWriteBinding();
    this.libraries = new LinkedHashSet<>();
  }
}
