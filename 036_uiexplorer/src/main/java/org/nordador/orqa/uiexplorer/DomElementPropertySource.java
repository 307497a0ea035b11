/*
 * Presents a DomElement as a read-only property sheet source. initProperties collects the name,
 * the text value when it is non-null, and each attribute into two parallel lists. A descriptor's
 * id is its Integer index into the value list, and getPropertyValue uses that index to find the
 * value. The setting and resetting methods do nothing, and isPropertySet always returns false.
 */
package org.nordador.orqa.uiexplorer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.nordador.orqa.uiexplorer.nodes.DomElement;

public class DomElementPropertySource implements IPropertySource {
	
	
	private final List<IPropertyDescriptor> propertyDescriptors = new ArrayList<IPropertyDescriptor>();
	
	
	private final List<String> propertyValues = new ArrayList<String>();
	
	
	public DomElementPropertySource( DomElement domElement ) {
		// initialize
		initProperties( domElement );
	}
	

	@Override
	public Object getEditableValue() {
		return null;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors.toArray( new IPropertyDescriptor[propertyDescriptors.size()] );
	}

	@Override
	public Object getPropertyValue( Object id ) {
		// The id must be one of the Integer indices created by addProperty; any other object fails
		// the cast.
		int index = (Integer) id;
		
		return propertyValues.get( index );
	}

	@Override
	public boolean isPropertySet( Object id ) {
		return false;
	}

	@Override
	public void resetPropertyValue( Object id ) {}

	@Override
	public void setPropertyValue( Object id, Object value ) {}

	
	private void initProperties( final DomElement domElement ) {
		try {
			// name...
			addProperty( "Info", "Name", domElement.getName() );
			
			// text...
			String textValue = domElement.getTextValue();
			if( textValue != null ) {
				addProperty( "Info", "Text Value", textValue );
			}
			
			// custom attributes...
			for( Map.Entry<String, String> attribute : domElement.getAttributes().entrySet() ) {
				addProperty( "Attributes", attribute.getKey(), attribute.getValue() );
			}
		} catch( Exception e ) {
			// Properties added before the failure stay in the lists, and an error entry is added
			// under "Messages" after them.
			addProperty( "Messages", "Error", "Unable to retrieve node properties" );
		}
	}
	
	
	private void addProperty( String category, String label, String value ) {
		// The id is taken before the add, so it equals the new value's index: the first property
		// gets 0, the next 1. Null values are shown as the text "NULL".
		Integer id = propertyValues.size();
		propertyValues.add( value == null ? "NULL" : value );
		
		PropertyDescriptor pd = new PropertyDescriptor( id, label );
		pd.setCategory( category );
		propertyDescriptors.add( pd );
	}

}
