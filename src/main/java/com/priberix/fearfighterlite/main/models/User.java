/*
 * Carries a player's identity, account flags and cp balance as a serializable value object with
 * plain getters and setters. Name and email are fixed at construction because they have no
 * setters.
 */
package com.priberix.fearfighterlite.main.models;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	private Long id;
	private String name;
	private String email;
	private boolean isTestAccount;
	private boolean isPremiumAccount;
	/**
	 * Only stored here; nothing in this class compares it with the current date or with
	 * isPremiumAccount.
	 */
	private Date premiumExpires;
	/**
	 * Not set by the constructor, so it reads 0 until setCp is called.
	 */
	private int cp;
	
	public User(Long id, String name, String email, boolean isTestAccount, boolean isPremiumAccount, Date premiumExpires)
	{
		this.id = id;
		this.name = name;
		this.email = email;
		this.isTestAccount = isTestAccount;
		this.isPremiumAccount = isPremiumAccount;
		this.premiumExpires = premiumExpires;
	}
	
	public Long getId() 
	{
		return id;
	}

	public String getName() 
	{
		return name;
	}

	public String getEmail() 
	{
		return email;
	}

	public void setId(Long id) 
	{
		this.id = id;
	}
	
	public int getCp()
	{
		return cp;
	}

	public void setCp(int cp)
	{
		this.cp = cp;
	}

	public boolean isTestAccount()
	{
		return isTestAccount;
	}

	public void setTestAccount(boolean isTestAccount)
	{
		this.isTestAccount = isTestAccount;
	}

	public boolean isPremiumAccount() 
	{
		return isPremiumAccount;
	}

	public void setPremiumAccount(boolean isPremiumAccount) 
	{
		this.isPremiumAccount = isPremiumAccount;
	}

	public Date getPremiumExpires()
	{
		return premiumExpires;
	}

	public void setPremiumExpires(Date premiumExpires)
	{
		this.premiumExpires = premiumExpires;
	}
}
