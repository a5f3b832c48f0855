/*
 * Holds one news item: an id, an action category with its value, the image file path and a
 * creation date. All of them are set only in the constructor and read through getters, and the
 * class has no setters.
 */
package com.priberix.fearfighterlite.main.models;

import java.util.Date;

/**
 * News item model. The image is the path of the decoded image file.
 */
public class NewsFeed
{
	private int id;
	private String actionCategory;
	private String actionValue;
	private String image;
	private Date created;
	
	public NewsFeed(int id, String actionCategory, String actionValue, String image, Date created)
	{
		this.id = id;
		this.actionCategory = actionCategory;
		this.actionValue = actionValue;
		this.image = image;
		this.created = created;
	}

	public int getId()
	{
		return id;
	}

	public String getActionCategory()
	{
		return actionCategory;
	}

	public String getActionValue()
	{
		return actionValue;
	}

	public String getImage()
	{
		return image;
	}

	public Date getCreated()
	{
		return created;
	}
}
