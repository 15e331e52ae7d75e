/*
 * Finds the user's email and stores it with its SHA-256 hex digest. The email comes from the clear
 * copy saved in the app's shared preferences, or else from the first "com.google" account on the
 * device. getUserEmail prefers the saved copy; when it is missing or empty, it reads the account
 * and writes both keys so later calls find it. Every preference read and write here uses the same
 * preferences file and the keys USER_EMAIL_SHA and USER_EMAIL_CLEAR.
 */
package it.torlefen.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.MessageDigest;

public class UserEmailFetcher
{
	/**
	 * Get the user device email
	 */
	static String getEmail(Context context)
	{
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);
		
		// With no matching account this gives null, which getUserEmail treats as no email and does
		// not store.
		if (account == null)
			return null;
		else
			return account.name;
	}
	public static String getUserEmail(Context context)
	{
		String email = UserEmailFetcher.getSharedEmailClear(context);
		if(email == null || email.isEmpty())
		{
			email = UserEmailFetcher.getEmail(context);
			if (email != null && !email.isEmpty())
				UserEmailFetcher.storeSharedPreferencesEmailSHA(email, context); // Save email also as a Shared preference.
		}
		
		return email;
	}
	/**
	 * Get a Gmail account
	 */
	private static Account getAccount(AccountManager accountManager)
	{
		Account[] accounts = accountManager.getAccountsByType("com.google");
		
		Account account;
		// Only the first listed account is used; an empty array yields null.
		if (accounts.length > 0)
			account = accounts[0];
		else
			account = null;
		
		return account;
	}
	
	public static String storeSharedPreferencesEmailSHA(String email, Context context)
	{
		String emailSha = null;
		// A null email writes nothing and returns null, so any earlier stored values stay in
		// place.
		if(email != null)
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
			
			// Save user email SHA:
			emailSha = UserEmailFetcher.getSHA(email);
			Log.d("UserEmailFetcher", "User email SHA: " + emailSha);
			// The digest and the clear email are written by separate apply calls, each committed
			// on its own.
			sharedPreferences.edit().putString("USER_EMAIL_SHA", emailSha).apply();
			
			// Save clear text email
			sharedPreferences.edit().putString("USER_EMAIL_CLEAR", email).apply();
		}
		
		return emailSha;
	}
	
	public static String getSharedEmailClear(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
		
		return sharedPreferences.getString("USER_EMAIL_CLEAR", null);
	}
	
	public static String getSharedEmailSHA(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
		
		return sharedPreferences.getString("USER_EMAIL_SHA", null);
	}
	
	/**
	 * Get hex string of sha-256 bytes generated from email string.
	 */
	public static String getSHA(String email)
	{
		String sha = null;
		
		// Null input yields null instead of a digest.
		if(email != null)
		{
			try
			{
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				byte[] hash = digest.digest(email.getBytes("UTF-8"));
				StringBuilder hexString = new StringBuilder();
				for (byte aHash : hash)
				{
					// Masking with 0xff maps the signed byte to 0–255, and a single digit gets a
					// leading zero, e.g. 0x0A gives "a" then "0a", so the result is always 64 hex
					// characters.
					String hex = Integer.toHexString(0xff & aHash);
					if (hex.length() == 1) hexString.append('0');
					hexString.append(hex);
				}
				sha = hexString.toString();
			}
			catch (Exception exception)
			{
				// Checked failures from the digest lookup or the encoding are rethrown unchecked.
				throw new RuntimeException(exception);
			}
		}
		
		return sha;
	}
}
