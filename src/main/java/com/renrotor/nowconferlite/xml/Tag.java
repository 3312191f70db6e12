package com.renrotor.nowconferlite.xml;

import java.util.Hashtable;
import java.util.Map;

/**
 * <p>Title: Tag</p>
 * <p>Description: XML tag. Class has constants defining different type of XML tag and
 * overloaded static creator methods. Class provides methods to check if this tag matches
 * name and type of tag.</p>
 */
public class Tag
{
	/**
 	* constant defining start type of tag
 	*/
	public static final int START=0;
	
	/**
 	* constant defining end type of tag
 	*/
	public static final int END=1;
	
	/**
 	* constant defining type of tag initiializing value
 	*/
	public static final int NO=-1;
	
	/**
 	* constant defining empty type of tag
 	*/
	public static final int EMPTY=2;
	
	/**
 	* name of the tag
 	*/
	protected String name;
	
	/**
	* attributes of the tag
 	*/
		protected Hashtable <String,String> attributes=new Hashtable<String,String>();
		
	/**
 	* type of the tag
 	*/
	protected int type;
	
	/**
 	* constructor
 	* @param type start, end, empty or no
 	* @param name
 	*/
	protected Tag(int type,String name)
	{
		// The type is not checked, so any int is stored, not just the four constants.
		this.type=type;
		this.name=name;
	}
	
	/**
 	* static creator for type no tag
 	* @param tagName
 	*/
	public static Tag no(String tagName)
	{
		return new Tag(NO,tagName);
	}
	
	/**
 	* static creator for start tag
 	* @param tagName
 	*/
	public static Tag start(String tagName)
	{
		return new Tag(START,tagName);
	}
	
	/**
 	* static creator for end tag
 	* @param tagName
 	*/
	public static Tag end(String tagName)
	{
		return new Tag(END,tagName);
	}
	
	/**
 	* static creator for empty tag
 	* @param tagName
 	*/
	public static Tag empty(String tagName)
	{
		return new Tag(EMPTY,tagName);
	}
	
	/**
 	* gets the name of the tag
 	* @return the tag name
 	*/
	public String getName()
	{
		return name;
	}
	
	/**
 	* gets the attribute value held by the tag using the provided attribute key
 	* @param attribute the key of the attribute whose value is to be retrieved
 	* @return the attribute value
 	*/
	public String getAttribute(String attribute)
	{
		// Returns null when the attribute is absent. The Hashtable throws NullPointerException for
		// a null key.
		return attributes.get(attribute);
	}
	
	/**
 	* sets the given value against the given attribure key for the tag
 	* @param attribute the key of the attribute whose value is to be set
	* @param value 
 	* @return the instance of tag
 	*/
	public Tag setAttribute(String attribute,String value)
	{
		// The Hashtable rejects a null key or value with NullPointerException. Returns this so
		// calls can be chained.
		attributes.put(attribute,value);
		return this;
	}
	
	/**
 	* sets the provided hash table of attributes for the tag
 	* @param attributes the hashtable of attributes and their value
 	* @return the instance of tag itself
 	*/
	public Tag setAtttributes(Hashtable<String,String> attributes)
	{
		// Keeps the given table itself, so later changes by the caller show up in this tag and in
		// toString.
		this.attributes=attributes;
		return this;
	}
	
	/**
 	* checks if the tag is start tag and the name of the tag matched the passed name
 	* @param name
 	* @return value determining if both conditions pass
 	*/
	public boolean isStart(String name)
	{
		// A null name never matches, even when this tag's own name is null.
		if(name==null) return false;
		return(type==START && name.equals(this.name));
	}
	
	/**
 	* checks if the tag is end tag and the name of the tag matched the passed name
 	* @param name
 	* @return value determining if both conditions pass
 	*/
	public boolean isEnd(String name)
	{
		if(name==null) return false;
		return(type==END && name.equals(this.name));
	}
	
	/**
 	* checks if the tag is no tag
 	* @return value determining if tag is of type no
 	*/
	public boolean isNo()
	{
		return(type==NO);
	}
	
	/**
 	* prepares tag in string format
 	* @return tag its attributes and type
 	*/
	public String toString()
	{
		StringBuilder builder=new StringBuilder();
		builder.append('<');
		if(type==END)
			builder.append('/');
		builder.append(name);
		// End tags never print attributes, e.g. "</item>" even if attributes were set.
		if(type!=END)
		for(Map.Entry <String,String> entry:attributes.entrySet())
		{
			// Attributes follow Hashtable iteration order, not insertion order. Values are written
			// with XML special characters escaped.
			builder.append(' ')
				.append(entry.getKey())
				.append('=')
				.append('\"')
				.append(escape(entry.getValue()))
				.append('\"');
		}
		// An empty tag closes as "/>" with no space before it, e.g. <br a="1"/>.
		if(type==EMPTY) builder.append('/');
		builder.append('>');
		return builder.toString();
	}
	
	private static String escape(String value)
	{
		return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
	
	/**
 	* gets the attributes held by the tag
 	* @return hash table containing the attributes of the tag
 	*/
	public Hashtable <String,String> getAttributes()
	{
		// Returns the live table, so edits made through it change this tag.
		return attributes;
	}
}
