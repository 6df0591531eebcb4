package device;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Stand-in of the home security device (the box the app logs in to on port 4015), for runs and
 * tests, since the real device cannot be had here. It speaks the device's side of the wire
 * described at the top of src/main/c/IxtatorCommand.c in its own code (it uses none of the app's classes nor
 * its native library): frames "HrI<" .. ">hRi", the request table and the pushes.
 *
 * Run on its own: java stubs/java/device/DeviceServer.java 4015[,4012...] name password
 * and type on its standard input:
 *   alarm KIND [CHANNEL]  a new record and a cmdSendAlarm push (112/113 are entries/exits)
 *   arm STATE             a new arm state 0..5 and a cmdPushActive push
 *   logout                cmdRevLoginOut to the long connections, which are then closed
 * Tests make one in their JVM (port 0 takes a free port, see port()), call start(), read and set
 * the public fields, call pushAlarm/setArmState, wait with await(...), and stop().
 *
 * Pushes go to the long connections only: those that logged in with a non-zero login type (the
 * app's alarm service does; its short request connections and video connections log in with 0
 * and take the next frame as the answer to their request). Alarms go to a connection whose type
 * has a bit of 1|2|4, entries/exits to one whose type has bit 8.
 * Replay runs fast: one frame per second of clip, every 100 ms, then cmdRevPlayFinish.
 */
public class DeviceServer {

	// 命令号
	static final int CMD_REPLY = 0, CMD_LOGIN = 1, CMD_PLAY_RVS = 2, CMD_PLAY_REPLAY = 3,
			CMD_STOP_PLAY = 4, CMD_REV_FRAME = 6, CMD_REV_PLAY_FINISH = 7, CMD_HEART = 9,
			CMD_GET_IO = 16, CMD_SET_IO = 21, CMD_CONFIRM_ALARM = 22, CMD_PUSH_ACTIVE = 23,
			CMD_EQUIT_INFO = 25, CMD_SEND_ACTIVE = 27, CMD_GET_ACTIVE = 28, CMD_SEND_ALARM = 33,
			CMD_HISTORY_LIST = 35, CMD_HISTORY_INFO = 36, CMD_USER_INFO = 43,
			CMD_LOGIN_OUT = 49, CMD_CHANNEL_NAME = 65;

	static final byte[] START = { 0x48, 0x72, 0x49, 0x3C };
	static final byte[] END = { 0x3E, 0x68, 0x52, 0x69 };
	// 1601-01-01 到 1970-01-01 的毫秒数
	static final long FILETIME_EPOCH_MS = 11644473600000L;
	// 开门、关门为出入记录
	public static final int KIND_OPEN = 0x70, KIND_CLOSE = 0x71;

	/** 一条报警或出入记录 */
	public static class Record {
		public final String id;
		public final long time; // ms since 1970
		public final int kind; // low 7 bits of the type byte
		public final int channel;
		public final boolean alarm; // false: entry/exit
		public volatile int status; // the mark of cmdComfirmAlarm, 0 until confirmed
		public final byte[] picture; // 320x240 JPEG
		public final byte[] thumb; // 72x72 JPEG
		public final double lon, lat; // kinds 109 and 110
		public final String text;

		Record(String id, long time, int kind, int channel) {
			this.id = id;
			this.time = time;
			this.kind = kind;
			this.channel = channel;
			this.alarm = kind != KIND_OPEN && kind != KIND_CLOSE;
			this.picture = jpeg(320, 240, kind, channel, alarm);
			this.thumb = jpeg(72, 72, kind, channel, alarm);
			this.lon = 116.397;
			this.lat = 39.908;
			this.text = "紧急求援";
		}

		/** type byte: bit 7 for an alarm */
		public int typeByte() {
			return (kind & 0x7f) | (alarm ? 0x80 : 0);
		}

		boolean withPosition() {
			return kind == 109 || kind == 110;
		}

		/** the bytes after the fixed fields: the picture, or lon, lat and text */
		byte[] tail(byte[] pic) {
			if (!withPosition())
				return pic;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(le(Double.doubleToLongBits(lon), 8));
			out.writeBytes(le(Double.doubleToLongBits(lat), 8));
			out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
			return out.toByteArray();
		}
	}

	/** 联动IO点 */
	public static class IoPoint {
		public volatile String name;
		public volatile boolean on;
		public volatile boolean operable;

		public IoPoint(String name, boolean on, boolean operable) {
			this.name = name;
			this.on = on;
			this.operable = operable;
		}
	}

	/** 一次推送（视频帧除外） */
	public static class Push {
		public final int command, secID, loginID;
		public final byte[] data;

		Push(int command, int secID, int loginID, byte[] data) {
			this.command = command;
			this.secID = secID;
			this.loginID = loginID;
			this.data = data;
		}

		public String toString() {
			return "push cmd=" + command + " secID=" + secID + " loginID=" + loginID + " size=" + data.length;
		}
	}

	public final String name;
	public volatile String password;
	/** byte 0 of the login reply: <= 2 may arm and disarm */
	public volatile int permission = 1;
	/** 0..5 */
	public volatile int armState = 0;
	public final String platformId = UUID.randomUUID().toString().replace("-", "");
	/** cmdVideoChannelName's items: one [KEEP], one [N] */
	public final String[] channelNames = { "前门", "后院", "[KEEP]", "[N]车库" };
	public final List<IoPoint> ioPoints = new CopyOnWriteArrayList<IoPoint>();
	/** newest last */
	public final List<Record> records = new CopyOnWriteArrayList<Record>();
	/** secIDs of the app's cmdFlag acknowledgements (non-zero ones; video heartbeats carry 0) */
	public final List<Integer> acks = new CopyOnWriteArrayList<Integer>();
	/** ids given by cmdComfirmAlarm */
	public final List<String> confirmed = new CopyOnWriteArrayList<String>();
	/** each push sent to a connection (frames are only counted in framesSent) */
	public final List<Push> pushes = new CopyOnWriteArrayList<Push>();
	public final AtomicInteger framesSent = new AtomicInteger();
	/** each cmdPlayRVS, cmdPlayReplay and cmdStopPlay of a logged-in connection, as received */
	public final List<Push> plays = new CopyOnWriteArrayList<Push>();

	private final int[] ports;
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private final List<Thread> acceptors = new ArrayList<Thread>();
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private final AtomicInteger nextLoginID = new AtomicInteger(0x5A3C0001);
	private int pushSeq = 0;
	private final Object lock = new Object();

	public DeviceServer(int[] ports, String name, String password) {
		this.ports = ports.clone();
		this.name = name;
		this.password = password;
		ioPoints.add(new IoPoint("客厅灯", false, true));
		ioPoints.add(new IoPoint("警号", false, true));
		ioPoints.add(new IoPoint("门磁", true, false));
		long now = System.currentTimeMillis();
		long h = 3600 * 1000L;
		// 报警记录
		records.add(new Record(UUID.randomUUID().toString(), now - 3 * 24 * h, 0x01, 1));
		records.add(new Record(UUID.randomUUID().toString(), now - 27 * h, 0x6A, 0));
		records.add(new Record(UUID.randomUUID().toString(), now - 5 * h, 0x69, 1));
		records.add(new Record(UUID.randomUUID().toString(), now - h / 3, 0x01, 0));
		// 出入记录
		records.add(new Record(UUID.randomUUID().toString(), now - 2 * 24 * h, KIND_OPEN, 3));
		records.add(new Record(UUID.randomUUID().toString(), now - 7 * h, KIND_CLOSE, 3));
		records.add(new Record(UUID.randomUUID().toString(), now - h, KIND_OPEN, 3));
	}

	public DeviceServer(int port, String name, String password) {
		this(new int[] { port }, name, password);
	}

	public void start() throws IOException {
		for (int p : ports) {
			final ServerSocket ss = new ServerSocket(p);
			servers.add(ss);
			Thread t = new Thread(new Runnable() {
				public void run() {
					accept(ss);
				}
			}, "device-accept-" + ss.getLocalPort());
			t.setDaemon(true);
			t.start();
			acceptors.add(t);
		}
		log("listening on " + portsText() + ", account " + name);
	}

	public void stop() {
		for (ServerSocket ss : servers) {
			try {
				ss.close();
			} catch (IOException e) {
			}
		}
		for (Conn c : conns)
			c.close();
		// the port is free once its accept thread has ended
		for (Thread t : acceptors) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
			}
		}
	}

	/** the first bound port (the real one when 0 was given) */
	public int port() {
		return servers.get(0).getLocalPort();
	}

	/** open connections that logged in with a non-zero type (they get the pushes) */
	public int longConnections() {
		int n = 0;
		for (Conn c : conns)
			if (c.loginID != 0 && c.loginType != 0)
				n++;
		return n;
	}

	/** all open connections, logged in or not */
	public int connections() {
		return conns.size();
	}

	/** waits until cond holds (checked at each change of state and every 50 ms) */
	public boolean await(BooleanSupplier cond, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (lock) {
			while (!cond.getAsBoolean()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return false;
				lock.wait(Math.min(left, 50));
			}
		}
		return true;
	}

	/** a new record of this kind now, pushed as cmdSendAlarm */
	public Record pushAlarm(int kind, int channel) {
		Record r = new Record(UUID.randomUUID().toString(), System.currentTimeMillis(), kind, channel);
		records.add(r);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(r.id.getBytes(StandardCharsets.US_ASCII));
		out.write(r.typeByte());
		out.write(r.channel);
		out.writeBytes(le(fileTime(r.time), 8));
		out.writeBytes(r.tail(r.thumb));
		byte[] data = out.toByteArray();
		for (Conn c : conns)
			if (c.loginID != 0 && (c.loginType & (r.alarm ? 7 : 8)) != 0)
				c.push(CMD_SEND_ALARM, data);
		log("alarm " + r.id + " kind=" + kind + " channel=" + channel);
		changed();
		return r;
	}

	/** a new arm state, pushed as cmdPushActive */
	public void setArmState(int state) {
		armState = state;
		for (Conn c : conns)
			if (c.loginID != 0 && c.loginType != 0)
				c.push(CMD_PUSH_ACTIVE, new byte[] { (byte) state });
		log("arm state " + state);
		changed();
	}

	/** cmdRevLoginOut to the long connections, which are then closed */
	public void logoutAll() {
		for (Conn c : conns)
			if (c.loginID != 0 && c.loginType != 0) {
				c.push(CMD_LOGIN_OUT, new byte[0]);
				c.close();
			}
		changed();
	}

	public Record findRecord(String id) {
		for (Record r : records)
			if (r.id.equals(id))
				return r;
		return null;
	}

	public static long fileTime(long millis) {
		return (millis + FILETIME_EPOCH_MS) * 10000L;
	}

	public static long fromFileTime(long ft) {
		return ft / 10000L - FILETIME_EPOCH_MS;
	}

	/** one frame: header, data, end sign */
	public static byte[] frame(int loginID, int command, int state, int secID, byte[] data) {
		byte[] f = new byte[18 + data.length];
		System.arraycopy(START, 0, f, 0, 4);
		int len = 6 + data.length;
		f[4] = (byte) len;
		f[5] = (byte) (len >> 8);
		f[6] = (byte) command;
		f[7] = (byte) state;
		System.arraycopy(le(loginID, 4), 0, f, 8, 4);
		f[12] = (byte) (secID >> 8);
		f[13] = (byte) secID;
		System.arraycopy(data, 0, f, 14, data.length);
		System.arraycopy(END, 0, f, 14 + data.length, 4);
		return f;
	}

	static byte[] le(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (v >> (8 * i));
		return b;
	}

	static long getLE(byte[] b, int off, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (b[off + i] & 0xff);
		return v;
	}

	/** a string field: the bytes up to the first zero */
	static String text(byte[] b, int off, int n) {
		int end = off;
		while (end < off + n && end < b.length && b[end] != 0)
			end++;
		return new String(b, off, end - off, StandardCharsets.UTF_8);
	}

	/** UTF-8 cut to whole characters within n bytes, zero-padded to n */
	static byte[] fixed(String s, int n) {
		byte[] out = new byte[n];
		int used = 0;
		for (int i = 0; i < s.length();) {
			int cp = s.codePointAt(i);
			byte[] c = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
			if (used + c.length > n)
				break;
			System.arraycopy(c, 0, out, used, c.length);
			used += c.length;
			i += Character.charCount(cp);
		}
		return out;
	}

	static byte[] jpeg(int w, int h, int kind, int channel, boolean alarm) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(alarm ? new Color(0xB0, 0x20, 0x20) : new Color(0x20, 0x80, 0x40));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, h / 6)));
		g.drawString("K" + kind, w / 10, h / 2);
		g.drawString("CH" + channel, w / 10, h / 2 + Math.max(10, h / 6));
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	void changed() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	int nextPushSeq() {
		synchronized (lock) {
			// 保持在 1..0x7fff
			pushSeq = pushSeq % 0x7fff + 1;
			return pushSeq;
		}
	}

	String portsText() {
		StringBuilder sb = new StringBuilder();
		for (ServerSocket ss : servers)
			sb.append(sb.length() > 0 ? "," : "").append(ss.getLocalPort());
		return sb.toString();
	}

	static void log(String s) {
		System.out.println("[device] " + s);
	}

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				final Conn c = new Conn(ss.accept());
				conns.add(c);
				Thread t = new Thread(new Runnable() {
					public void run() {
						c.run();
					}
				}, "device-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** 一个连接 */
	class Conn {
		final Socket socket;
		final OutputStream out;
		volatile int loginID = 0;
		volatile int loginType = 0;
		volatile Stream stream;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void run() {
			byte[] buf = new byte[0];
			byte[] chunk = new byte[8192];
			try {
				InputStream in = socket.getInputStream();
				int n;
				while ((n = in.read(chunk)) > 0) {
					byte[] t = new byte[buf.length + n];
					System.arraycopy(buf, 0, t, 0, buf.length);
					System.arraycopy(chunk, 0, t, buf.length, n);
					buf = t;
					// 拆包：粘包、半包
					while (true) {
						int s = indexOf(buf, START);
						if (s < 0) {
							// keep the last 3 bytes, a sign may be cut
							buf = tail(buf, Math.max(0, buf.length - 3));
							break;
						}
						buf = tail(buf, s);
						if (buf.length < 6)
							break;
						int whole = ((buf[4] & 0xff) | (buf[5] & 0xff) << 8) + 12;
						if (whole < 18) {
							buf = tail(buf, 4);
							continue;
						}
						if (buf.length < whole)
							break;
						if (indexOf(buf, END, whole - 4) != whole - 4) {
							// no end sign: drop this start sign and look again
							buf = tail(buf, 4);
							continue;
						}
						byte[] data = new byte[whole - 18];
						System.arraycopy(buf, 14, data, 0, data.length);
						int command = buf[6] & 0xff;
						int secID = (buf[12] & 0xff) << 8 | (buf[13] & 0xff);
						buf = tail(buf, whole);
						handle(command, secID, data);
					}
				}
			} catch (IOException e) {
				// connection ended
			} finally {
				close();
			}
		}

		void close() {
			stopStream();
			try {
				socket.close();
			} catch (IOException e) {
			}
			if (conns.remove(this))
				changed();
		}

		synchronized void write(byte[] f) {
			try {
				out.write(f);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void reply(int cmd, byte[] data) {
			write(frame(loginID, CMD_REPLY, 0, cmd, data));
		}

		void error(int cmd, String msg) {
			log("error to " + cmd + ": " + msg);
			write(frame(loginID, CMD_REPLY, 1, cmd, msg.getBytes(StandardCharsets.UTF_8)));
		}

		void push(int cmd, byte[] data) {
			int seq = nextPushSeq();
			write(frame(loginID, cmd, 0, seq, data));
			if (cmd == CMD_REV_FRAME)
				framesSent.incrementAndGet();
			else
				pushes.add(new Push(cmd, seq, loginID, data));
		}

		void handle(int cmd, int secID, byte[] d) {
			if (cmd != CMD_REPLY)
				log("request " + cmd + " secID=" + secID + " size=" + d.length + " loginID=" + loginID);
			if (cmd == CMD_REPLY) {
				// cmdFlag: 确认或视频心跳，不回复
				if (secID != 0) {
					acks.add(secID);
					changed();
				}
				return;
			}
			if (cmd == CMD_LOGIN) {
				login(d);
				return;
			}
			if (loginID == 0) {
				error(cmd, "请先登录");
				return;
			}
			if (cmd == CMD_PLAY_RVS || cmd == CMD_PLAY_REPLAY || cmd == CMD_STOP_PLAY) {
				plays.add(new Push(cmd, secID, loginID, d));
				changed();
			}
			switch (cmd) {
			case CMD_EQUIT_INFO: {
				byte[] r = new byte[176];
				r[39] = (byte) channelNames.length;
				r[43] = (byte) ioPoints.size();
				for (int i = 0; i < channelNames.length && i < 8; i++)
					System.arraycopy(fixed(channelNames[i], 16), 0, r, 48 + 16 * i, 16);
				reply(cmd, r);
				break;
			}
			case CMD_CHANNEL_NAME:
				reply(cmd, String.join(";", channelNames).getBytes(StandardCharsets.UTF_8));
				break;
			case CMD_GET_ACTIVE:
				reply(cmd, new byte[] { (byte) armState });
				break;
			case CMD_SEND_ACTIVE: {
				int state = d.length > 0 ? d[0] & 0xff : -1;
				if (permission > 2) {
					error(cmd, "没有布撤防权限");
				} else if (state < 0 || state > 5) {
					error(cmd, "布防状态错误");
				} else {
					reply(cmd, new byte[0]);
					setArmState(state);
				}
				break;
			}
			case CMD_HEART:
				reply(cmd, new byte[0]);
				break;
			case CMD_USER_INFO:
				reply(cmd, ("用户名:" + name + ";权限:" + permission).getBytes(StandardCharsets.UTF_8));
				break;
			case CMD_HISTORY_LIST: {
				int channel = d[0] & 0xff;
				long from = fromFileTime(getLE(d, 1, 8));
				long to = fromFileTime(getLE(d, 9, 8));
				boolean alarms = (d[17] & 0xff) != 8;
				StringBuilder sb = new StringBuilder();
				// 新的在前
				for (int i = records.size() - 1; i >= 0; i--) {
					Record r = records.get(i);
					if (r.alarm == alarms && (channel == 0xff || channel == r.channel)
							&& r.time >= from && r.time <= to)
						sb.append(sb.length() > 0 ? ";" : "").append(r.id);
				}
				reply(cmd, sb.toString().getBytes(StandardCharsets.UTF_8));
				break;
			}
			case CMD_HISTORY_INFO: {
				String[] a = new String(d, StandardCharsets.UTF_8).trim().split(",");
				Record r = findRecord(a[0]);
				if (r == null) {
					error(cmd, "记录不存在");
					break;
				}
				int w = a.length > 2 ? Integer.parseInt(a[1].trim()) : 0;
				int h = a.length > 2 ? Integer.parseInt(a[2].trim()) : 0;
				byte[] pic = (w == 0 || h == 0) ? r.picture
						: (w == 72 && h == 72) ? r.thumb : jpeg(w, h, r.kind, r.channel, r.alarm);
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				o.writeBytes(r.id.getBytes(StandardCharsets.US_ASCII));
				o.writeBytes(fixed(channelNames[r.channel % channelNames.length], 16));
				o.write(r.status);
				o.write(r.typeByte());
				o.write(r.channel);
				o.write(r.alarm ? 1 : 0);
				o.writeBytes(le(fileTime(r.time), 8));
				o.writeBytes(r.tail(pic));
				reply(cmd, o.toByteArray());
				break;
			}
			case CMD_GET_IO: {
				int io = d[0] & 0xff;
				if (io >= ioPoints.size()) {
					error(cmd, "IO点不存在");
					break;
				}
				IoPoint p = ioPoints.get(io);
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				o.write(p.on ? 1 : 0);
				o.write(p.operable ? 1 : 0);
				o.writeBytes(p.name.getBytes(StandardCharsets.UTF_8));
				reply(cmd, o.toByteArray());
				break;
			}
			case CMD_SET_IO: {
				int io = d[0] & 0xff;
				if (io >= ioPoints.size()) {
					error(cmd, "IO点不存在");
				} else if (!ioPoints.get(io).operable) {
					error(cmd, "该IO点不可操作");
				} else {
					ioPoints.get(io).on = d[1] != 0;
					reply(cmd, new byte[0]);
					log("io " + io + " -> " + (d[1] != 0 ? "on" : "off"));
					changed();
				}
				break;
			}
			case CMD_CONFIRM_ALARM: {
				String id = text(d, 0, 36);
				Record r = findRecord(id);
				if (r != null)
					r.status = d.length > 36 ? d[36] & 0xff : 1;
				confirmed.add(id);
				reply(cmd, new byte[0]);
				log("confirmed " + id + " " + (d.length > 37 ? text(d, 37, d.length - 37) : ""));
				changed();
				break;
			}
			case CMD_PLAY_RVS:
			case CMD_PLAY_REPLAY: {
				int channel = d[0] & 0xff;
				if (channel >= channelNames.length || channelNames[channel].contains("[KEEP]")) {
					error(cmd, "通道不可用");
					break;
				}
				stopStream();
				byte[] head = { 0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1E, (byte) 0x95, (byte) 0xA8, 0x2C, 0x04,
						(byte) 0x99, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80 };
				byte[] r = new byte[3 + head.length];
				System.arraycopy(d, 0, r, 0, 3);
				System.arraycopy(head, 0, r, 3, head.length);
				// replay: one frame per second of clip
				int frames = cmd == CMD_PLAY_REPLAY ? (int) getLE(d, 11, 2) : -1;
				reply(cmd, r);
				stream = new Stream(this, channel, frames);
				Thread t = new Thread(stream, "device-stream");
				t.setDaemon(true);
				t.start();
				break;
			}
			case CMD_STOP_PLAY:
				stopStream();
				reply(cmd, new byte[0]);
				break;
			default:
				error(cmd, "不支持的命令:" + cmd);
				break;
			}
		}

		void login(byte[] d) {
			String user = text(d, 0, 16);
			String pwd = text(d, 16, 16);
			if (!name.equals(user) || !password.equals(pwd)) {
				error(CMD_LOGIN, "用户名或密码错误");
				return;
			}
			loginType = d[32] & 0xff;
			loginID = nextLoginID.getAndIncrement();
			byte[] r = new byte[37];
			r[0] = (byte) permission;
			System.arraycopy(le(loginID, 4), 0, r, 1, 4);
			System.arraycopy(platformId.getBytes(StandardCharsets.US_ASCII), 0, r, 5, 32);
			reply(CMD_LOGIN, r);
			log("login " + user + " type=" + loginType + " loginID=" + Integer.toHexString(loginID));
			changed();
		}

		void stopStream() {
			Stream s = stream;
			if (s != null)
				s.running = false;
			stream = null;
		}
	}

	/** 视频帧推送 */
	class Stream implements Runnable {
		final Conn conn;
		final int channel;
		final int frames; // -1: live until stopped
		volatile boolean running = true;

		Stream(Conn conn, int channel, int frames) {
			this.conn = conn;
			this.channel = channel;
			this.frames = frames;
		}

		public void run() {
			try {
				for (int i = 0; running && (frames < 0 || i < frames); i++) {
					Thread.sleep(100);
					if (!running)
						return;
					byte[] f = new byte[8 + 5 + 48];
					f[0] = (byte) channel;
					f[3] = 1;
					System.arraycopy(le(i, 4), 0, f, 4, 4);
					f[11] = 1;
					f[12] = (byte) (i % 10 == 0 ? 0x65 : 0x41);
					for (int k = 13; k < f.length; k++)
						f[k] = (byte) (i + k);
					conn.push(CMD_REV_FRAME, f);
				}
				if (running) {
					conn.push(CMD_REV_PLAY_FINISH, new byte[0]);
					changed();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	static int indexOf(byte[] b, byte[] sign) {
		return indexOf(b, sign, 0);
	}

	static int indexOf(byte[] b, byte[] sign, int from) {
		for (int i = from; i + sign.length <= b.length; i++) {
			int k = 0;
			while (k < sign.length && b[i + k] == sign[k])
				k++;
			if (k == sign.length)
				return i;
		}
		return -1;
	}

	static byte[] tail(byte[] b, int from) {
		byte[] t = new byte[b.length - from];
		System.arraycopy(b, from, t, 0, t.length);
		return t;
	}

	public static void main(String[] args) throws Exception {
		String[] p = args[0].split(",");
		int[] ports = new int[p.length];
		for (int i = 0; i < p.length; i++)
			ports[i] = Integer.parseInt(p[i].trim());
		DeviceServer dev = new DeviceServer(ports, args[1], args[2]);
		dev.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			if (w[0].equals("alarm") && w.length > 1)
				dev.pushAlarm(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0);
			else if (w[0].equals("arm") && w.length > 1)
				dev.setArmState(Integer.parseInt(w[1]));
			else if (w[0].equals("logout"))
				dev.logoutAll();
			else if (!w[0].isEmpty())
				log("commands: alarm KIND [CHANNEL] | arm STATE | logout");
		}
		// stdin closed: keep serving
		Thread.currentThread().join();
	}
}
