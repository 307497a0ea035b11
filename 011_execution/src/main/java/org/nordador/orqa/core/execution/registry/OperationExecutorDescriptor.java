package org.nordador.orqa.core.execution.registry;

import groovy.lang.Binding;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.nordador.orqa.core.ChoiceList;
import org.nordador.orqa.core.Logger;
import org.nordador.orqa.core.NumberUtils;
import org.nordador.orqa.core.TypeAdapter;
import org.nordador.orqa.core.URIUtils;
import org.nordador.orqa.core.execution.IExecutor;
import org.nordador.orqa.core.execution.ScriptCache;
import org.nordador.orqa.core.execution.enums.EvaluateAs;
import org.nordador.orqa.core.execution.results.ProblemHandler;
import org.nordador.orqa.core.execution.summaries.IExecutorSummaryGenerator;
import org.nordador.orqa.core.ui.editors.IEditorFactory;
import org.nordador.orqa.core.ui.editors.IEditorValidator;
import org.nordador.orqa.core.ui.editors.IEditorValuePicker;
import org.osgi.framework.Bundle;

/**
 * Descriptor instances are expected to live as long as the registry entry, since parameters and
 * aliases are built only once in the constructor.
 */
public class OperationExecutorDescriptor implements IExecutorDescriptor {

    private final String id;
    
    /**
     * Comma-separated "idAliases" values, with no trimming; the LinkedHashSet drops duplicates and
     * keeps first-seen order.
     */
    private final Set<String> idAliases;

    private final IConfigurationElement configElement;

    /**
     * Bundle of the contributing plug-in, used by safeClassForName so attribute class names
     * resolve with that plug-in's class loader rather than this one's.
     */
    private final Bundle configBundle;

    /**
     * Filled once in the constructor in declaration order; getParameters hands out this same list.
     */
    private final List<IExecutorParameter> parameters;
    
    /**
     * Lazily loaded; stays null and is looked up again on the next call while the "icon" attribute
     * is absent.
     */
    private ImageDescriptor icon;
    
    private static final Logger LOG = Logger.getLogger(OperationExecutorDescriptor.class);

    public OperationExecutorDescriptor(String id, IConfigurationElement configElement) {
        this.id = id;
        this.configElement = configElement;
        // Must be set before any class loading, because safeClassForName and every Parameter type
        // lookup go through this bundle.
        this.configBundle = ContributorFactoryOSGi.resolve(configElement.getContributor());
        parameters = new ArrayList<IExecutorParameter>();
        // getListAttribute reads configElement, so this has to follow the field assignment above.
        idAliases = new LinkedHashSet<String>(getListAttribute("idAliases"));
        
        // Each parameter is a thin view over its child element; nothing is validated or loaded at
        // this point.
        for (IConfigurationElement child: this.configElement.getChildren("parameter")) {
            parameters.add(new Parameter(child));
        }
    }

    @Override
    public String getName() {
        return configElement.getAttribute("name");
    }

    @Override
    public String getExtendedName(URI uri) {

        String parameterFormat = configElement.getAttribute("parameterFormat");
        
        // Without a format, the extended name is just the plain name.
        if (parameterFormat == null) {
            return getName();
        }
        
        final Map<String, String> parameterMap = URIUtils.mapFromQueryString(uri.getRawQuery());

        for (IExecutorParameter parameter : parameters) {

            final String parameterName = parameter.getName();

            // Fills in values the URI lacks: a declared default wins; an optional parameter
            // without one becomes the empty string. A required parameter with neither stays
            // absent, so a placeholder for it makes the binding throw and the plain name is
            // returned.
            if (!parameterMap.containsKey(parameterName)) {

                final String parameterDefault = parameter.getDefault();

                if (parameterDefault != null) {

                    parameterMap.put(parameterName, parameterDefault);

                } else if (parameter.isOptional()) {

                    parameterMap.put(parameterName, "");
                }
            }
        }
        
        try {
            
            // Turns the format into a Groovy double-quoted string literal so ${name} placeholders
            // are evaluated. Backslashes are doubled before quotes are escaped, otherwise the
            // backslashes added for quotes would be doubled too. Example: Copy ${src} "now"
            // becomes "Copy ${src} \"now\"".
            final String parameterExpression = "\"" + parameterFormat.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            
            final Binding binding = new Binding() {
                
                @Override
                public Object getVariable(String name) {
                    
                    // Throwing here, rather than returning null, forces the catch below so an
                    // unresolved placeholder never shows up in the name.
                    if (!parameterMap.containsKey(name)) {
                        
                        throw new RuntimeException();
                    }
                    
                    String value = parameterMap.get(name);
                    
                    // Collapses runs of whitespace, including line breaks, into one space so the
                    // name stays on one line; "a\n\n  b" becomes "a b".
                    value = value.replaceAll("\\s+", " ");
                    
                    return value;
                }
            };
            
            final ScriptCache.CachedScript parameterScript = ScriptCache.getScript(parameterExpression, binding, false, null);
            
            // With name "Copy", format ${src} to ${dst} and query values src=a, dst=b, the result
            // is "Copy - a to b".
            return getName() + " - " + parameterScript.run().toString();
            
        } catch(Exception e) {
            
            // Any failure, whether an unknown variable, a bad format or a null result, falls back
            // to the plain name.
            return getName();
        }
    }

    @Override
    public String getResourceName() {
        return String.format("%s Operation", getName());
    }

    @Override
    public String getContributorId() {
        return configElement.getContributor().getName();
    }

    @Override
    public String getDescription() {
        return getDescription(configElement);
    }
    
    @Override
    public String getDetailedDescription() {
        return getDetailedDescription(configElement);
    }
    
    @Override
    public String getDetailedDescriptionFormat() {
        
        IConfigurationElement[] children = null;
        
        // Only the first detailedDescription child's format is used; null when there is none.
        if (( children = configElement.getChildren("detailedDescription") ).length != 0) {
            
            return children[0].getAttribute("format");
        }
        
        return null;
    }
    
    @Override
    public Map<String, URI> getRelatedTopics() {
        
        // Collects topics from every detailedDescription child in declaration order. A repeated
        // label replaces the earlier URI but keeps its position, and a malformed href is logged
        // and skipped.
        final Map<String, URI> result = new LinkedHashMap<String, URI>();
        
        for (IConfigurationElement detailedDescription: configElement.getChildren("detailedDescription")) {
            
            for (IConfigurationElement element: detailedDescription.getChildren("topic")) {
                
                try {
                    
                    result.put(element.getAttribute("label"), new URI(element.getAttribute("href")));
                    
                } catch (URISyntaxException e) {
                
                    LOG.error(e.getLocalizedMessage(), e);
                }
            }
        }
        
        return result;
    }

    @Override
    public String getCategory() {
        return configElement.getAttribute("category");
    }

    @Override
    public String getUsageHelp() {
        return null;
    }
    
    @Override
    public IExecutorSummaryGenerator getSummaryGenerator() {
        
        final String summaryGeneratorClassName = configElement.getAttribute("summaryGenerator");
        
        // Null or empty means the operation has no summary generator.
        if (summaryGeneratorClassName == null || summaryGeneratorClassName.isEmpty()) {
            
            return null;
        }
        
        try {
            
            Class<?> summaryGeneratorClass = safeClassForName(summaryGeneratorClassName);
            
            if (summaryGeneratorClass == null) {
                
                return null;
            }
            
            // Needs an accessible no-argument constructor. A failure here, including a wrong type
            // on the cast, is logged at debug level and yields null.
            return (IExecutorSummaryGenerator) summaryGeneratorClass.newInstance();
            
        } catch(Exception e) {
            
            LOG.debug(e.getLocalizedMessage(), e);
            
            return null;
        }
    }
    
    /**
     * Splits on commas without trimming, so "a,b" gives [a, b] but "a, b" gives [a, " b"]. A
     * missing or blank attribute gives an empty immutable list; otherwise the list is fixed-size.
     */
    private List<String> getListAttribute(String attributeName) {
        
        final String stringValue = configElement.getAttribute(attributeName);
        
        if (stringValue == null || stringValue.trim().equals("")) {
            
            return Collections.emptyList();
        }
        
        return Arrays.asList(stringValue.split(","));
    }

    @Override
    public List<String> getTags() {
        return getListAttribute("tags");
    }

    @Override
    public List<String> getMustFollowIds() {
        return getListAttribute("follows");
    }

    @Override
    public ImageDescriptor getIcon() {

        // The path is resolved relative to the declaring plug-in, with its contributor name used
        // as plug-in id.
        if (icon == null) {

            final String iconPath = configElement.getAttribute("icon");

            if (iconPath != null) {
                
                final IExtension extension = configElement.getDeclaringExtension();
                
                final String pluginId = extension.getContributor().getName();

                icon = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, iconPath);
            }
        }

        return icon;
    }

    @Override
    public List<IExecutorParameter> getParameters() {
        return parameters;
    }

    public static URI getURI(String opId, Map<String, String> arguments) {

        try {

            String uriString = "op://" + opId;

            final String queryString = URIUtils.queryStringFromMap(arguments);

            if (queryString != null) {

                uriString += "?" + queryString;
            }

            return new URI(uriString);

        } catch (URISyntaxException e) {

            throw new RuntimeException(e);
        }
    }

    @Override
    public URI getURI(Map<String, String> arguments) {

        return getURI(id, arguments);
    }

    @Override
    public boolean hasChildren() {
        
        final String hasChildren = configElement.getAttribute("hasChildren");
        
        // Boolean.valueOf is true only for "true" in any case, so any other text counts as false.
        return hasChildren == null ? false : Boolean.valueOf(hasChildren);
    }

    @Override
    public boolean isTest() {
        
        final String testScenario = configElement.getAttribute("isTest");
        
        return testScenario == null ? false : Boolean.valueOf(testScenario);
    }

    @Override
    public boolean isAdvanced() {
        
        final String advanced = configElement.getAttribute("advanced");
        
        return advanced == null ? false : Boolean.valueOf(advanced);
    }

    @Override
    public boolean hasResult() {

        final String hasResult = configElement.getAttribute("hasResult");

        // Unlike the other flags, a missing "hasResult" means true; only an explicit value other
        // than "true" turns it off.
        return hasResult == null ? true : Boolean.valueOf(hasResult);
    }
    
    @Override
    public boolean canCheckResults() {

        final String canCheckResults = configElement.getAttribute("canCheckResults");

        return canCheckResults == null ? false : Boolean.valueOf(canCheckResults);
    }
        
    @Override
    public IContext getHelpContext() {
        
        // Tries the registered help context first, then falls back to adapting this descriptor
        // itself when the id is missing or unknown to the help system.
        final String contextId = getHelpContextId();
        
        IContext result = null;
        
        if (contextId != null) {
            
            result = HelpSystem.getContext(contextId);
        }
        
        if (result == null) {
            
            result = TypeAdapter.adapt(this, IContext.class);
        }
        
        return result;
    }
    
    @Override
    public String getHelpContextId() {
        return configElement.getAttribute("helpContextId");
    }

    @Override
    public Object getExecutorCacheKey() {

        // The plain id serves as both cache key and executor id; aliases play no part in either.
        return id;
    }

    @Override
    public String getExecutorId() {

        return id;
    }

    public Set<String> getExecutorIdAliases() {
        return idAliases;
    }

    @Override
    public IExecutor createExecutor() throws Exception {
        
        // Instantiates the class named by the "class" attribute in the contributing plug-in on
        // each call; a CoreException propagates to the caller.
        return (IExecutor) configElement.createExecutableExtension("class");
    }
    
    @Override
    public ProblemHandler createProblemHandler() {

        // Operations declared this way supply no problem handler of their own.
        return null;
    }

    private Class<?> safeClassForName(String className) {

        try {

            // Null yields null, so callers can pass attribute values straight through.
            if (className == null) {

                return null;
            }

            return configBundle.loadClass(className);

        } catch (Exception e) {

            // A class that cannot be loaded is logged and reported as null; callers treat it as
            // absent rather than failing.
            LOG.error(e.getClass().getSimpleName(), e);

            return null;
        }
    }

    /**
     * Inner, not static, because it uses the outer descriptor's bundle-based class loading and
     * description lookups. Attributes are read on each call.
     */
    private class Parameter implements IExecutorParameter {

        private final IConfigurationElement parameterConfig;

        private ImageDescriptor parameterIcon;

        private Parameter(IConfigurationElement parameterConfig) {

            this.parameterConfig = parameterConfig;
        }

        @Override
        public String getName() {
            return parameterConfig.getAttribute("name");
        }

        @Override
        public String getLabel() {
            
            return parameterConfig.getAttribute("label");
        }

        @Override
        public String getDescription() {
            
            // Reuses the outer descriptor's element-based description lookup, applied to this
            // parameter's element.
            return OperationExecutorDescriptor.this.getDescription(parameterConfig);
        }
        
        @Override
        public String getDetailedDescription() {
            
            return OperationExecutorDescriptor.this.getDetailedDescription(parameterConfig);
        }
        
        @Override
        public String getDetailedDescriptionFormat() {
            
            IConfigurationElement[] children = null;
            
            if (( children = parameterConfig.getChildren("detailedDescription") ).length != 0) {
                
                return children[0].getAttribute("format");
            }
            
            return null;
        }
        
        @Override
        public Map<String, URI> getRelatedTopics() {
            
            final Map<String, URI> result = new LinkedHashMap<String, URI>();
            
            for (IConfigurationElement detailedDescription: parameterConfig.getChildren("detailedDescription")) {
                
                for (IConfigurationElement element: detailedDescription.getChildren("topic")) {
                    
                    try {
                        
                        result.put(element.getAttribute("label"), new URI(element.getAttribute("href")));
                        
                    } catch (URISyntaxException e) {
                    
                        LOG.error(e.getLocalizedMessage(), e);
                    }
                }
            }
            
            return result;
        }

        @Override
        public ChoiceList getChoiceList() {
            
            return ChoiceList.fromChoiceClass(getMainType());
        }

        @Override
        public Class<?>[] getTypes() {
            
            // Each comma-separated name in "type" is loaded through the contributing bundle. Names
            // that fail to load are dropped, so the array can be shorter than the list but keeps
            // its order. Example: "java.lang.String,java.io.File" gives [String, File]. Spaces
            // after commas are not trimmed and make a load fail.
            List<Class<?>> types = new ArrayList<Class<?>>();
            
            final String typeAttribute = parameterConfig.getAttribute("type");
            
            if (typeAttribute != null) {
                
                for (String className: typeAttribute.split(",")) {
                    
                    Class<?> type = safeClassForName(className);
                    
                    if (type != null) {
                        
                        types.add(type);
                    }
                }
            }
            
            return types.toArray(new Class<?>[types.size()]);
        }

        @Override
        public Class<?> getMainType() {
               
            // The first declared type that loads is the main type; null when there is no "type"
            // attribute or nothing loads.
            final Class[] types = getTypes();
            
            return types.length > 0 ? types[0] : null;
        }

        @Override
        public EvaluateAs getEvaluateAs() {
            
            final String evaluateAsString = parameterConfig.getAttribute("evaluateAs");
            
            if (evaluateAsString == null || evaluateAsString.isEmpty()) {
             
                return null;
            }
            
            // Upper-casing lets "string" match STRING; a name matching no constant throws
            // IllegalArgumentException.
            return EvaluateAs.valueOf(evaluateAsString.toUpperCase());
        }

        @Override
        public String getStyle() {

            return parameterConfig.getAttribute("style");
        }

        @Override
        public String getDefault() {

            return parameterConfig.getAttribute("default");
        }

        @Override
        public boolean isOptional() {

            // Absent or any text but "true" means required.
            return Boolean.valueOf(parameterConfig.getAttribute("optional"));
        }

        @Override
        public boolean isAdvanced() {

            return Boolean.valueOf(parameterConfig.getAttribute("advanced"));
        }

        @Override
        public BigDecimal getMinValue() {

            final String minValue = parameterConfig.getAttribute("minValue");

            // Bounds are parsed only when present; null means unbounded on that side.
            return minValue != null ? NumberUtils.toBigDecimal(minValue) : null;
        }

        @Override
        public BigDecimal getMaxValue() {

            final String maxValue = parameterConfig.getAttribute("maxValue");

            return maxValue != null ? NumberUtils.toBigDecimal(maxValue) : null;
        }

        @Override
        public Integer getMaxLength() {

            final String maxLength = parameterConfig.getAttribute("maxLength");

            // A non-integer value throws NumberFormatException to the caller.
            return maxLength != null ? Integer.parseInt(maxLength) : null;
        }

        @Override
        public String getValidationRegex() {

            return parameterConfig.getAttribute("validationRegex");
        }

        @Override
        public boolean isGroovyExpression() {

            return Boolean.valueOf(parameterConfig.getAttribute("groovyExpression"));
        }
        
        @Override
        public ImageDescriptor getIcon() {

            if (parameterIcon == null) {

                final String iconPath = parameterConfig.getAttribute("icon");

                if (iconPath != null) {
                    
                    final IExtension extension = parameterConfig.getDeclaringExtension();
                    
                    final String pluginId = extension.getContributor().getName();

                    parameterIcon = AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, iconPath);
                }
            }

            return parameterIcon;
        }

        @Override
        public boolean allowShortSummary() {
            
            final String attribute = parameterConfig.getAttribute("allowShortSummary");
            
            // Defaults to true when absent, unlike the other parameter flags.
            return attribute == null ? true : Boolean.valueOf(attribute);
        }

        @Override
        public boolean isExcludedFromRunArguments() {

            return Boolean.valueOf(parameterConfig.getAttribute("excludedFromRunArguments"));
        }
        
        @Override
        public IEditorValidator createValidator() {

            try {
                
                // Checking the attribute first makes absence a plain null instead of a
                // CoreException; instantiation failures are logged and also give null.
                if (parameterConfig.getAttribute("validator") == null) {
                    
                    return null;
                }
                
                return (IEditorValidator) parameterConfig.createExecutableExtension("validator");

            } catch (CoreException e) {

                LOG.error(e.getClass().getSimpleName(), e);

                return null;
            }
        }
        
        @Override
        public IEditorValuePicker createValuePicker() {
            
            try {
                
                // Same pattern as createValidator: null when not declared or when creation fails.
                if (parameterConfig.getAttribute("valuePicker") == null) {
                    
                    return null;
                }
                
                return (IEditorValuePicker) parameterConfig.createExecutableExtension("valuePicker");

            } catch (CoreException e) {

                LOG.error(e.getClass().getSimpleName(), e);

                return null;
            }
        }
        
        @Override
        public IEditorFactory createEditorFactory() {
            
            try {
                
                // A declared editor factory takes precedence over every built-in editor in
                // ParameterEditorFactory.
                if (parameterConfig.getAttribute("editorFactory") == null) {
                    
                    return null;
                }
                
                return (IEditorFactory) parameterConfig.createExecutableExtension("editorFactory");

            } catch (CoreException e) {

                LOG.error(e.getClass().getSimpleName(), e);

                return null;
            }
        }
    }
}
