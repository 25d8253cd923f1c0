package jex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jex.sys.JexSystem;

class BootTest {
	@Test
	void boots() {
		assertNotNull(JexSystem.getClassManager());
	}
}
