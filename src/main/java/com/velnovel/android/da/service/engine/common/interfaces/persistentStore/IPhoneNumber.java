package com.velnovel.android.da.service.engine.common.interfaces.persistentStore;

import com.velnovel.android.da.common.sdk.entities.PhoneNumber;

import java.util.List;

/**
 * IPhoneNumber defines native accessor methods in the PersistentStore for the Phone Number entity
 *
 */
public interface IPhoneNumber {

	/**
	 * Fetch all the phone numbers associated with a message or phone call
	 */
	public List<PhoneNumber> fetchAllPhoneNumbers();

	/**
	 * Fetch all the short numbers associated with a message or phone call
	 */
	public List<PhoneNumber> fetchAllShortNumbers();

	/**
	 * Takes no range, unlike fetchPhoneNumbersUsedBetween.
	 */
	public List<PhoneNumber> fetchMostUsedPhoneNumbers();

	/**
	 * The start and end values are longs, like the other time bounds in the store interfaces.
	 */
	public List<PhoneNumber> fetchPhoneNumbersUsedBetween(long start,
			long end);
	
}
