// Stand-in for the host's type com.e1c.g5rt.usermanager.api.IUserList.
package com.e1c.g5rt.usermanager.api;

public interface IUserList {

	String id();
}
