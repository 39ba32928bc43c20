/*
 * Describes one GATT characteristic operation: the UUID, its service, a payload, and whether it
 * reads or writes. One flag serves both read and write, so isRead() is !isWrite, and a new task
 * starts as a read.
 */
package com.renmenia.common.blecore.model;

import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class TaskInfo
{
	public UUID uuid;
	public boolean isWrite = false;
	public byte[] value;
	public BluetoothGattService gattService;

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public boolean isWrite()
	{
		return isWrite;
	}

	public boolean isRead()
	{
		return !isWrite;
	}

	public void setRead()
	{
		isWrite = false;
	}

	public void setWrite()
	{
		isWrite = true;
	}

	public byte[] getValue()
	{
		return value;
	}

	public void setValue(byte[] value)
	{
		this.value = value;
	}

	public BluetoothGattService getGattService()
	{
		return gattService;
	}

	public void setGattService(BluetoothGattService gattService)
	{
		this.gattService = gattService;
	}
}
