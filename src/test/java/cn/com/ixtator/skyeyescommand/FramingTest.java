/*
 * Checks the command framing against frames built by hand. frame() lays out the expected bytes,
 * and the tests compare them with what SockectClient composes and with what Command parses back.
 * Parsing is fed split reads, merged reads, garbage before the header and error replies.
 * findPakageFinish is checked for how many bytes are missing or left over.
 */
package cn.com.ixtator.skyeyescommand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.ixtator.skyeyesbase.model.ASocketApp;
import cn.com.ixtator.skyeyesbase.model.SockectClient;

/**
 * 封包，解包 (libIxtatorCommand) against the frame described at the top of src/main/c/IxtatorCommand.c.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FramingTest {

	/** 可取出待发送数据的客户端，不连网 */
	static class Client extends SockectClient {
		/**
		 * Address and port are only stored; composing a command does not connect.
		 */
		Client() {
			super("127.0.0.1", 1, 1000);
		}

		/**
		 * The last frame the client composed, or null after a failed compose.
		 */
		byte[] sent() {
			return commendByte;
		}
	}

	/** 按协议手工组包 */
	private static byte[] frame(int command, int state, int loginID, int secID, byte[] data) {
		// The frame is a 4-byte header, 2-byte little-endian length, command, state, 4-byte
		// little-endian login id, 2-byte big-endian secID, the data and a 4-byte tail: 18 bytes
		// plus the data. One data byte gives a length field of 7 and a 19-byte frame.
		byte[] f = new byte[18 + data.length];
		f[0] = 0x48;
		f[1] = 0x72;
		f[2] = 0x49;
		f[3] = 0x3C;
		f[4] = (byte) (6 + data.length);
		f[5] = (byte) ((6 + data.length) >> 8);
		f[6] = (byte) command;
		f[7] = (byte) state;
		for (int i = 0; i < 4; i++)
			f[8 + i] = (byte) (loginID >> (8 * i));
		f[12] = (byte) (secID >> 8);
		f[13] = (byte) secID;
		System.arraycopy(data, 0, f, 14, data.length);
		f[f.length - 4] = 0x3E;
		f[f.length - 3] = 0x68;
		f[f.length - 2] = 0x52;
		f[f.length - 1] = 0x69;
		return f;
	}

	private static byte[] join(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void loginRequestReadsBack() {
		Client client = new Client();
		client.setId(0x12345678);
		client.composeCommand(ASocketApp.REQUST.cmdLogin, new Object[] { 8, "name", "pwd" });
		byte[] sent = client.sent();

		// name 16, password 16, login type 1, id 36
		assertEquals(18 + 69, sent.length);
		// The data lies between the 14-byte front and the 4-byte tail.
		byte[] data = Arrays.copyOfRange(sent, 14, sent.length - 4);
		assertEquals("name", new String(data, 0, 4));
		// The name is zero-padded inside its 16-byte field.
		assertEquals(0, data[4]);
		assertEquals("pwd", new String(data, 16, 3));
		assertEquals(8, data[32]);
		// A login frame carries command 1, state 0 and secID 1.
		assertArrayEquals(frame(1, 0, 0x12345678, 1, data), sent);

		Command cmd = new Command();
		// unPakage returns true once a whole frame has been read.
		assertTrue(cmd.unPakage(sent));
		assertEquals(0x12345678, cmd.getLoginID());
		assertEquals(1, cmd.getCommand());
		assertEquals(1, cmd.getSecID());
		assertEquals(0, cmd.getState());
		assertEquals(69, cmd.getDataSize());
		assertArrayEquals(data, cmd.getData());
	}

	@Test
	public void testFrameDecodes() {
		Command cmd = new Command();
		// test() parses a built-in frame; these are the values it must yield.
		cmd.test();
		assertEquals(0, cmd.getCommand());
		assertEquals(0, cmd.getState());
		assertEquals(74, cmd.getSecID());
		assertEquals(466, cmd.getDataSize());
		assertEquals(466, cmd.getData().length);
		assertEquals(0xD5774FF5, cmd.getLoginID());
	}

	@Test
	public void splitMergedAndGarbageReads() {
		// 分两次到达
		byte[] f = frame(0, 0, 7, 28, new byte[] { 3 });
		Command split = new Command();
		// The first 9 bytes are not a whole frame, so the call returns false and keeps them until
		// the rest arrives.
		assertFalse(split.unPakage(Arrays.copyOf(f, 9)));
		assertTrue(split.unPakage(Arrays.copyOfRange(f, 9, f.length)));
		assertEquals(28, split.getSecID());
		assertArrayEquals(new byte[] { 3 }, split.getData());

		// 一次读到两包，各回调一次
		final Command merged = new Command();
		final List<Integer> got = new ArrayList<Integer>();
		merged.setUnPackageCallBack(new Command.UnPackageCallBack() {
			@Override
			public void revUnPackage() {
				got.add(merged.getCommand());
			}
		});
		// Two frames in one read: the callback fires once per frame, in order.
		merged.unPakage(join(frame(0, 0, 7, 25, new byte[5]), frame(23, 0, 7, 1, new byte[] { 2 })));
		assertEquals(Arrays.asList(0, 23), got);

		// 包头前的垃圾数据丢弃
		Command garbage = new Command();
		// Leading bytes, including a lone 0x48 that is not followed by the rest of the header, are
		// skipped.
		assertTrue(garbage.unPakage(join(new byte[] { 1, 2, 0x48, 9 }, frame(0, 0, 7, 65, "a;b".getBytes()))));
		assertEquals(65, garbage.getSecID());
		assertEquals("a;b", new String(garbage.getData()));

		// 垃圾数据后，包头被截在两次读之间
		byte[] g = join(new byte[] { 1, 2, 3 }, f);
		Command cut = new Command();
		// 5 bytes are the 3 garbage bytes plus the first 2 header bytes, so the header is split
		// across the two reads.
		assertFalse(cut.unPakage(Arrays.copyOf(g, 5)));
		assertTrue(cut.unPakage(Arrays.copyOfRange(g, 5, g.length)));
		assertEquals(28, cut.getSecID());
	}

	@Test
	public void commandDataAndFailedCommands() {
		Client client = new Client();
		// 报警内容按字节计宽
		client.composeCommand(ASocketApp.REQUST.cmdComfirmAlarm, new Object[] { "a", 2, "已处理" });
		byte[] sent = client.sent();
		// The text starts 37 bytes into the data, after the id and status fields.
		assertEquals("已处理", new String(Arrays.copyOfRange(sent, 14 + 37, sent.length - 4)));

		// 参数数组即该包的数据
		Command cmd = new Command();
		cmd.setCommand(21);
		cmd.setSecID(21);
		client.setCommendByObject(cmd, new Object[] { 1, 2, 1, 1 });
		// The composed frame carries command 21 and secID 21 from cmd, with data bytes 2 and 1.
		assertArrayEquals(frame(21, 0, 0, 21, new byte[] { 2, 1 }), client.sent());

		// 日期解析失败：给出原因，不留下前一包
		StringBuffer error = new StringBuffer();
		// "2024-01-01" has no time part, so composing fails with cmdError and writes the reason
		// into error.
		assertEquals(ASocketApp.REQUST.cmdError, client.composeCommand(ASocketApp.REQUST.cmdHistoryAlarmList,
				new Object[] { 0xff, "2024-01-01", "2024-01-02 00:00:00", 6 }, error));
		assertTrue(error.toString(), error.length() > 0);
		assertNull(client.sent());
	}

	@Test
	public void frameEnds() {
		Command cmd = new Command();
		byte[] f = frame(0, 0, 7, 9, new byte[10]);
		// 18 bytes of framing plus 10 data bytes.
		assertEquals(28, f.length);
		// A 20-byte prefix of a 28-byte frame is 8 bytes short, so the result is positive (missing
		// bytes), 0 for an exact frame, and -7 when 7 extra bytes follow.
		assertEquals(8, cmd.findPakageFinish(f, 20));
		assertTrue(cmd.findPakageFinish(f, 3) > 0);
		assertEquals(0, cmd.findPakageFinish(f, 28));
		byte[] more = join(f, new byte[7]);
		assertEquals(-7, cmd.findPakageFinish(more, more.length));
		// A frame cut short cannot be parsed into an object, so the result is negative.
		assertTrue(cmd.unPakagetoObject(f, 20, new CommandObject()) < 0);
	}

	@Test
	public void errorReplyGivesItsText() throws Exception {
		byte[] f = frame(0, 1, 0, 1, "用户名或密码错误".getBytes("UTF-8"));
		// 读缓冲区里包后还有空字节
		byte[] buf = Arrays.copyOf(f, 30 * 1024);
		Client client = new Client();
		assertEquals(1, client.getCommandResultObject(buf).getState());
		assertEquals("用户名或密码错误", client.getStringInfo(buf));
	}
}
