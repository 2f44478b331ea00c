/*
 * Bean for one message element that Jackson fills from type and content; setContent derives
 * message from string content and href from map content, preferring its href key over src.
 */
package com.elvavo.json;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import proguard.annotation.KeepPublicClassMembers;

@KeepPublicClassMembers
public class EmbeddedJsonElement
{
	private Type type;
    private Object content;

	@JsonIgnore
	private String href;
	@JsonIgnore
	private String message;

	public void setType(Type type)
	{
		this.type = type;
	}

	public Type getType()
	{
		return type;
	}

    /**
     * Other content types leave both derived fields unset; those fields are JsonIgnore, so they
     * never appear in serialized output.
     */
    public void setContent(Object content) {
        this.content = content;

		if (content != null) {
			if (content instanceof String) {
				this.message = (String) content;
			} else if (content instanceof Map){
				Map<String, String> map = (Map<String, String>) content;
				this.href = map.get("href");
				if (this.href == null) {
					this.href = map.get("src");
				}
			}
		}
	}

    public Object getContent()
    {
        return content;
    }

	@JsonIgnore
	public String getHref() {
		return this.href;
	}

	@JsonIgnore
	public String getMessage() {
		return this.message;
	}

	public static enum Type
	{
		text, image, link;
	}
}
