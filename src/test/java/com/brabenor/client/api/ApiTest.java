/*
 * Exercises the service API classes against ServerStandIn. Before each test the server is
 * restarted and the test account logged in, so the Session holds a fresh token; after all tests
 * the server is stopped.
 */
package com.brabenor.client.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabenor.client.ServerStandIn;
import com.brabenor.client.exception.AppException;
import com.brabenor.client.model.Device;
import com.brabenor.client.ui2.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The service calls against the server stand-in.
 */
class ApiTest {

	@BeforeEach
	void login() throws Exception {
		// Starting also stops any earlier server, so each test sees the server's starting data of
		// three devices.
		ServerStandIn.start();
		Map response = LoginApi.login("alice", "alice-pass");
		assertEquals("200", response.get("code"));
		Session.getInstance().setToken((String) ((Map) response.get("result")).get("token"));
	}

	@AfterAll
	static void stop() {
		ServerStandIn.stop();
	}

	@Test
	void devicesAreListedSavedUpdatedAndDeleted() throws Exception {
		List devices = DeviceApi.listDevices();
		assertEquals(3, devices.size());

		Device phone = new Device();
		phone.setDeviceId("SERIAL-1");
		phone.setDeviceNumber("New phone");
		assertEquals("200", DeviceApi.saveDevice(phone).get("code"));

		phone.setName("Renamed");
		assertTrue(DeviceApi.updateDevice(phone));
		Map param = new HashMap();
		param.put("deviceId", "SERIAL-1");
		assertEquals("Renamed", DeviceApi.getDevice(param).getName());

		assertTrue(DeviceApi.deleteDevice(phone));
		assertNull(DeviceApi.getDevice(param));
		// After the delete the list is back to three devices, and updating or deleting the removed
		// device returns false.
		assertEquals(3, DeviceApi.listDevices().size());
		assertFalse(DeviceApi.updateDevice(phone));
		assertFalse(DeviceApi.deleteDevice(phone));
	}

	@Test
	void saveFailsWithAppExceptionWhenTheServerIsGone() {
		// With the server gone, saveDevice throws AppException while listDevices returns an empty
		// list instead of throwing.
		ServerStandIn.stop();
		assertThrows(AppException.class, () -> DeviceApi.saveDevice(new Device()));
		assertTrue(DeviceApi.listDevices().isEmpty());
	}

	@Test
	void nickNameIsNamedInThePrincipal() {
		assertTrue(UserProfileApi.updateNickName("Ally"));
		assertEquals("Ally", ((Map) PrincipalApi.getPrincipal().get("result")).get("nickName"));
	}

	@Test
	void anUnknownTokenGetsNoUpload() {
		// A token the server does not know gets the upload refused, so uploadAvatar returns false.
		Session.getInstance().setToken("unknown");
		assertFalse(UserProfileApi.uploadAvatar("pom.xml"));
	}

	@Test
	void erpRedirect() {
		assertTrue(ErpApi.getErpLoginRedirect().startsWith("http://console.brabenor.com/erp?ticket="));
	}
}
