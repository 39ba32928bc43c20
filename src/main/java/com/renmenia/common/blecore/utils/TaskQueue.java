/*
 * Keeps a first-in, first-out list of BLE write requests and hands them out one at a time. Each
 * build or add method fills a TaskInfo with a characteristic UUID stored earlier through a setter,
 * a GATT service and a byte payload, then appends it. The UUID and serial-port setters must run
 * before the matching builders, or the tasks carry null. addTaskExcute and startTask ask the
 * IBLEHandler to run tasks, and getTask moves state to START while tasks remain and to FINISH once
 * the list drains.
 */
package com.renmenia.common.blecore.utils;

import android.bluetooth.BluetoothGattService;

import com.renmenia.common.blecore.interfaces.IBLEHandler;
import com.renmenia.common.blecore.model.TaskInfo;

import java.util.LinkedList;
import java.util.UUID;

public class TaskQueue {

	/**
	 * add appends to the tail and poll removes the head, so tasks run in the order they were
	 * built.
	 */
	private LinkedList<TaskInfo> uuidTask = new LinkedList<TaskInfo>();// BLE请求动作列表

	public static enum QueueState {
		INITIALIZE, START, FINISH
	}

	/**
	 * Null until getTask or finishTask first runs.
	 */
	public QueueState state;
	private IBLEHandler mIBLEHandler;

	BluetoothGattService serviceSerialport = null;
	UUID serialportUUID = null;
	UUID identifyUUID = null;
	UUID blockUUID = null;

	public TaskQueue(IBLEHandler mLeHelper) {
		this.mIBLEHandler = mLeHelper;
	}

	public void clear() {
		uuidTask.clear();
	}

	/**
	 * Returns the head task, or null when empty. Taking the last task sets FINISH immediately, so
	 * with two tasks the first call leaves START, the second returns a task but leaves FINISH, and
	 * a third returns null.
	 */
	public TaskInfo getTask() {
		TaskInfo entity = null;
		if (!uuidTask.isEmpty()) {
			state = QueueState.START;
			entity = uuidTask.poll();
			if (isEmpty()) {
				finishTask();
			}
		} else {
			finishTask();
		}
		return entity;
	}

	public int getSize() {
		return uuidTask.size();
	}

	public void finishTask() {
		state = QueueState.FINISH;
	}

	public boolean isEmpty() {
		return uuidTask.isEmpty();
	}

	public void addTask(TaskInfo taskInfo) {
		uuidTask.add(taskInfo);

	}

	/**
	 * With a null handler the task is only queued and waits for startTask.
	 */
	public void addTaskExcute(TaskInfo taskInfo) {
		addTask(taskInfo);
		if (mIBLEHandler != null) {
			mIBLEHandler.excuteTask();
		}
	}

	public void startTask() {
		if (mIBLEHandler != null) {
			mIBLEHandler.excuteTask();
		}
	}

	/**
	 * Queues a one-byte command to the identify characteristic, so setIdentifyUUID must be called
	 * first.
	 */
	public void buildTaskForReadImageInfo(BluetoothGattService service) {
		//发送16进制
		byte[] timeCalibration = { (byte) 0xfd };
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.setUuid(identifyUUID);
		taskinfo.setWrite();
		taskinfo.setGattService(service);
		taskinfo.setValue(timeCalibration);
		addTask(taskinfo);
	}

	public void buildTaskForReadBlockCount(BluetoothGattService service) {
		byte[] mBlockIndex = { (byte) 0xfa };
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.setUuid(identifyUUID);
		taskinfo.setWrite();
		taskinfo.setGattService(service);
		taskinfo.setValue(mBlockIndex);
		addTask(taskinfo);
	}

	public void buildTaskForSetIdentify(BluetoothGattService service, byte[] bValue) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.setUuid(identifyUUID);
		taskinfo.setWrite();
		taskinfo.setGattService(service);
		taskinfo.setValue(bValue);
		addTask(taskinfo);
	}

	/**
	 * Writes to blockUUID, not identifyUUID, so setBlockUUID must be called first.
	 */
	public void buildTaskForSetBlock(BluetoothGattService service, byte[] bValue) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.setUuid(blockUUID);
		taskinfo.setWrite();
		taskinfo.setGattService(service);
		taskinfo.setValue(bValue);
		addTask(taskinfo);
	}

	/**
	 * Uses the stored serviceSerialport rather than a parameter, so setServiceSerialport and
	 * setSerialportUUID must both run first.
	 */
	public void addTaskForSerialport(byte[] values) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.setUuid(serialportUUID);
		taskinfo.setWrite();
		taskinfo.setGattService(serviceSerialport);
		taskinfo.setValue(values);
		addTask(taskinfo);
	}

	public void setServiceSerialport(BluetoothGattService service) {
		this.serviceSerialport = service;
	}

	public void setSerialportUUID(UUID charactUUID) {
		this.serialportUUID = charactUUID;
	}

	public void setIdentifyUUID(UUID charactUUID) {
		this.identifyUUID = charactUUID;
	}

	public void setBlockUUID(UUID charactUUID) {
		this.blockUUID = charactUUID;
	}

}
