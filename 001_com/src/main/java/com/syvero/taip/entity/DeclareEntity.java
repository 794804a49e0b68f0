/*
 * Serializable record of one declared directive, written as Gson JSON through SPUtils under
 * domain_directId by TaipModel.save and read back with TaipJsonUtil.fromJson. Gson maps JSON keys
 * to these field names, so renaming a field stops it being read from stored or received entries.
 */
package com.syvero.taip.entity;

import java.io.Serializable;

public class DeclareEntity implements Serializable {

	/**
	 * save skips an entry whose directId is empty and builds its storage key from it.
	 */
	private String directId;

	private String pubKey;

	private String cmdSpace;

	private long directiveId;

	private long declareId;

	private String cmdDesc;

	private String algorithm;

	private String server;

	private String cmdId;

	private String receiver;

	/**
	 * Stays 0 when the JSON has no port, as do the two long ids.
	 */
	private int port;


	public long getDirectiveId() {
		return directiveId;
	}

	public void setDirectiveId(long directiveId) {
		this.directiveId = directiveId;
	}

	public long getDeclareId() {
		return declareId;
	}

	public void setDeclareId(long declareId) {
		this.declareId = declareId;
	}

	public String getDirectId() {
		return directId;
	}

	public void setDirectId(String directId) {
		this.directId = directId;
	}

	public String getCmdSpace() {
		return cmdSpace;
	}

	public void setCmdSpace(String cmdSpace) {
		this.cmdSpace = cmdSpace;
	}

	public String getCmdId() {
		return cmdId;
	}

	public void setCmdId(String cmdId) {
		this.cmdId = cmdId;
	}

	public String getCmdDesc() {
		return cmdDesc;
	}

	public void setCmdDesc(String cmdDesc) {
		this.cmdDesc = cmdDesc;
	}

	public String getPubKey() {
		return pubKey;
	}

	public void setPubKey(String pubKey) {
		this.pubKey = pubKey;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
