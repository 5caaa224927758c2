package com.melnelor.client.member;

/** The member centre's tests' seeded member "wangwu", and the sections of the server's store that they change. */
final class Member {

	static final String UID = "10080";
	static final String[] SECTIONS = {"users", "signins", "messages", "feedback", "ledger", "exchange_goods", "versions"};

	private Member() {
	}
}
