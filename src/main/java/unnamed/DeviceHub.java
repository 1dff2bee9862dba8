/*
 * Routes traffic between the desktop and connected devices: local mouse, key and text input
 * becomes value messages for the device whose screen is current, and packets from each device
 * session are dispatched by type. Incoming packets cover service start-up and wireless switching,
 * shared text, file lists, display changes, file requests and data chunks. Data chunks are relayed
 * to another device or handed to a registered callback. Files are served through one streamer per
 * device tag, and only paths first offered through a child selection are served. A hotkey cycles
 * focus through device and desktop screens. Session connect and close events keep the device list,
 * window specs and screen edges in sync.
 */
package unnamed;

import com.floriandraschbacher.deskdockserver.Main;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jnativehook.keyboard.NativeKeyEvent;

/**
 * Central unit in charge of communication with the connected devices and the local system.
 * <p>
 * Routes outgoing messages between devices and local user input, as well
 * as communication among devices themselves.
 */
public final class DeviceHub implements TextSync.Listener, ScreenWatcher.ScreenListener, DeviceListener, ServerSession.PacketListener {

    /**
     * Active file streamers keyed by device tag (serial), so at most one streamer per device is
     * tracked; entries are removed on the last chunk, on error, or when that device's session
     * closes.
     */
    Map<String, FileStreamer> fileSessions;
    public ConnectionNotifier listener;
    public HookBase inputHandler;
    public ScreenTracker screen;
    public DesktopUtil connector;

    /**
     * Receivers for incoming data chunks, keyed by the full prefixed path that registerCallback
     * sent in its request; chunks for unknown paths are dropped.
     */
    private final Map<String, DataCallback> callbacks = new HashMap<>();
    /**
     * File list from the latest child selection; it is resent to a device gaining focus and
     * cleared when a mouse button is released.
     */
    ChildList pendingTransfer;
    // The PC's files offered to the devices, the only ones that a request may read
    private final Set<String> offeredFiles = new HashSet<>();

    /**
     * Turns streamer chunks into data messages for the requesting device, prefixing the path with
     * the app type so the receiver can match the request it sent.
     */
    private final FileStreamer.ChunkListener fileCallback = new FileStreamer.ChunkListener() {
        @Override public final void onChunk(FileStreamer fileStreamer, byte[] data, boolean first, boolean last) {
            DataMessage message = new DataMessage(AppUtils.getAppType(), fileStreamer.tag, AppUtils.getAppType() + "/" + fileStreamer.file.getPath(), first, last, data);
            DeviceHub.this.sendToDevice(message, fileStreamer.tag);
            // The session ends after the last chunk, which frees the tag for a later request.
            if (last) {
                DeviceHub.this.fileSessions.remove(fileStreamer.tag);
            }
        }

        // A failed read is reported to the device as an error status message for the same prefixed
        // path, and the streamer is dropped.
        @Override public final void onError(FileStreamer fileStreamer) {
            Logger2.info(this, "Error in supplier: " + fileStreamer.file.getPath() + " to " + fileStreamer.tag);
            TextMessage error = new TextMessage(AppUtils.getAppType(), fileStreamer.tag, AppUtils.getAppType() + "/" + fileStreamer.file.getPath(), TextMessage.STATUS_ERROR);
            DeviceHub.this.sendToDevice(error, fileStreamer.tag);
            DeviceHub.this.fileSessions.remove(fileStreamer.tag);
        }
    };

    /**
     * Receives local input from the edge handler and forwards it to the current device window;
     * every event except moves, child selection and reset is sent only when a device window is
     * current.
     */
    private final HookBase.HookListener inputListener = new HookBase.HookListener() {
         @Override
         public final Point onMoveRequest(int x, int y, int dx, int dy) {
             // The tracker returns the new desktop position, or null when it does not handle the
             // move; that result goes back to the hook either way.
             Point absolute = DeviceHub.this.screen.move(x, y, dx, dy);
             if (absolute != null) {
                 Point converted = DeviceHub.this.toDevicePoint(absolute);
                 if (converted != null) {
                     MoveValue move = new MoveValue(converted.x, converted.y);
                     ValueMessage message = new ValueMessage(move);
                     DeviceHub.this.sendToCurrent(message);
                 }
                 return absolute;
             }
             return null;
         }

         @Override
         public final void onMouseButton(int x, int y, int button, boolean down) {
             // A release ends any drag, so a later screen switch no longer resends the selected
             // file list.
             if (!down) {
                 DeviceHub.this.pendingTransfer = null;
             }
             Point converted = DeviceHub.this.toDevicePoint(new Point(x, y));
             if (converted != null) {
                 ButtonValue buttonValue = new ButtonValue(button, down, converted.x, converted.y);
                 ValueMessage message = new ValueMessage(buttonValue);
                 DeviceHub.this.sendToCurrent(message);
             }
         }

         @Override
         public final void onMouseWheel(int x, int y, int notches) {
             Point converted = DeviceHub.this.toDevicePoint(new Point(x, y));
             if (converted != null) {
                 WheelValue wheel = new WheelValue(converted.x, converted.y, 0, notches);
                 ValueMessage message = new ValueMessage(wheel);
                 DeviceHub.this.sendToCurrent(message);
             }
         }

         @Override
         public final void onKeyPressed(int code, int location, char character) {
             KeyValue key;
             // Printable characters carry the character itself so the device can type it; others
             // send only the mapped key code.
             if (DesktopUtil.isPrintable(character)) {
                 key = new KeyValue(DesktopUtil.toKeyCode(code, location), character, true);
             } else {
                 key = new KeyValue(DesktopUtil.toKeyCode(code, location), true);
             }
             ValueMessage message = new ValueMessage(key);
             DeviceHub.this.sendToCurrent(message);
         }

         @Override
         public final void onKeyReleased(int code, int location) {
             KeyValue key = new KeyValue(DesktopUtil.toKeyCode(code, location), false);
             ValueMessage message = new ValueMessage(key);
             DeviceHub.this.sendToCurrent(message);
         }

         @Override
         public final void onTextInput(String text, boolean composing) {
             TextInputValue input = new TextInputValue(text, composing);
             ValueMessage m = new ValueMessage(input);
             DeviceHub.this.sendToCurrent(m);
         }

         @Override
         public final void onChildSelected(ChildList selected) {
             // The list goes to the device now if one is focused, and is kept so handleSelection
             // can send it to whichever device gains focus later.
             ProfileScreen current = DeviceHub.this.screen.getCurrentWindow();
             if (current != null) {
                 ChildListValue children = new ChildListValue(selected);
                 ValueMessage message = new ValueMessage(children);
                 DeviceHub.this.sendMessage(current.source.device, message);
             }
             DeviceHub.this.pendingTransfer = selected;
             // Recording each name here is what lets requestFile later serve these paths; nothing
             // else adds to this set.
             for (ChildItem item : selected.children) {
                 DeviceHub.this.offeredFiles.add(item.name);
             }
         }

         @Override
         public final void onReset() {
             // Tells the device it lost focus before clearing the current screen, and lets the
             // cursor leave the tracked area again.
             FocusValue focus = new FocusValue(false);
             ValueMessage message = new ValueMessage(focus);
             DeviceHub.this.sendToCurrent(message);
             DeviceHub.this.screen.currentScreen = null;
             DeviceHub.this.screen.allowOutside = true;
         }
     };

    /**
     * Open device sessions, searched linearly by serial in findDevice.
     */
    private List<ServerSession> devices = new ArrayList<>();
    private AdbClient adb;
    private CacheManager transferManager;

    /**
     * Sets up the global hotkey, then the input handler, desktop connector, cache manager and
     * screen tracker; the latter two receive this hub, so they are created after the listeners are
     * wired.
     */
    public DeviceHub(AdbClient adb) {
        fileSessions = new HashMap<>();

        // Ctrl+Shift+F10 using the left modifier masks only.
        HotkeyManager.Hotkey hotkey = new HotkeyManager.Hotkey(NativeKeyEvent.VC_F10, NativeKeyEvent.SHIFT_L_MASK | NativeKeyEvent.CTRL_L_MASK);

        // The hotkey manager is a lazily created shared instance, so several hubs would register
        // into the same action map.
        if (HotkeyManager.instance == null) {
            HotkeyManager.instance = new HotkeyManager();
        }
        HotkeyManager manager = HotkeyManager.instance;
        HotkeyManager.HotkeyAction listener = new HotkeyManager.HotkeyAction() {
            @Override public final void onHotkey() {
                Screen selected = null;
                ScreenTracker screens = DeviceHub.this.screen;
                // With device windows present, the first choice is the first non-internal screen
                // when nothing is focused. Otherwise it is the screen after the current one in
                // list order.
                if (!screens.windows.isEmpty()) {
                    if (screens.currentScreen == null) {
                        for (Screen screen : screens.screens) {
                            if (!screen.isInternal()) {
                                selected = screen;
                                break;
                            }
                        }
                    }
                    // Example: screens [desktop, A, B] with A current selects B; with B current,
                    // nothing follows, so selection falls through to a desktop screen.
                    if (selected == null) {
                        boolean current = false;
                        for (Screen screen : screens.screens) {
                            if (screen.equals(screens.currentScreen)) {
                                current = true;
                            } else if (current) {
                                selected = screen;
                                break;
                            }
                        }
                    }
                }
                if (selected == null) {
                    Screen first;
                    // A single screen, or a layout where some screen is offset, selects the screen at the origin
                    boolean findOrigin = true;
                    // With several desktop screens all at (0,0), the first listed screen is used
                    // instead of searching for the origin.
                    if (DesktopUtil.getScreens().size() != 1) {
                        findOrigin = false;
                        for (Screen screen : DesktopUtil.getScreens()) {
                            if (screen.bounds.getX() != 0 || screen.bounds.getY() != 0) {
                                findOrigin = true;
                                break;
                            }
                        }
                    }
                    if (findOrigin) {
                        first = null;
                        for (Screen screen : DesktopUtil.getScreens()) {
                            if (screen.bounds.getX() == 0 && screen.bounds.getY() == 0) {
                                first = screen;
                                break;
                            }
                        }
                    } else {
                        first = DesktopUtil.getScreens().get(0);
                    }
                    DeviceHub.selectScreen(DeviceHub.this, first);
                } else {
                    DeviceHub.selectScreen(DeviceHub.this, selected);
                }
            }
        };

        // Adds the key listener only once, guarded by the enabled flag, so later hubs only add
        // actions.
        manager.actions.put(hotkey, listener);
        if (!manager.enabled) {
            NativeHookManager.addKeyListener(manager.keyListener);
            manager.enabled = true;
        }

        this.adb = adb;

        // The handler reports input through inputListener; edges are set later, once device
        // windows exist.
        inputHandler = new ScreenEdgeHandler();
        inputHandler.setListener(this.inputListener);
        connector = new DesktopUtil(this.adb);
        connector.setCallback(this);
        transferManager = new CacheManager(this);
        screen = new ScreenTracker(this);
    }

    /**
     * Sends focus-lost to the previously selected device and focus-gained to the new one; internal
     * desktop screens get no message, and a pending file list follows the focus message to the new
     * device.
     */
    public final void handleSelection(Screen current, Screen selected) {
        // The casts rely on every non-internal screen being a ProfileScreen.
        if (current != null && !current.isInternal()) {
            ProfileScreen currentWindow = (ProfileScreen)current;
            FocusValue e = new FocusValue(false);
            ValueMessage m = new ValueMessage(e);
            this.sendMessage(currentWindow.source.device, m);
        }
        if (!selected.isInternal()) {
            ProfileScreen selectedWindow = (ProfileScreen)selected;
            FocusValue e = new FocusValue(true);
            ValueMessage m = new ValueMessage(e);
            this.sendMessage(selectedWindow.source.device, m);
            if (this.pendingTransfer != null) {
                ChildListValue children = new ChildListValue(this.pendingTransfer);
                ValueMessage childMessage = new ValueMessage(children);
                this.sendMessage(selectedWindow.source.device, childMessage);
            }
        }
    }

    @Override
    public final void onProgress(int step) {
        if (this.listener != null) {
            this.listener.notifyServerState(step);
        }
    }

    @Override
    public final void onResult(int count, boolean success, AdbDevice device) {
        if (this.listener != null) {
            this.listener.notifyConnectionState(count, success, device);
        }
    }

    /**
     * Attaches this hub as the session's packet listener and creates its reader only once, then
     * adds a window spec sized from the display message and recomputes the edges the input handler
     * uses.
     */
    @Override
    public final void onConnected(ServerSession session, DisplayMessage data) {
        session.packetListener = this;
        if (session.reader == null) {
            session.reader = new ByteReader(session.transport);
            session.reader.listener = session.readerListener;
            DesktopUtil.registerReader(session.reader);
        }
        this.devices.add(session);
        this.screen.windows.add(new ScreenSpec(session, new Dimension(data.width, data.height), data.dpi, data.margin));
        this.screen.refresh();
        this.inputHandler.setEdges(this.screen.getEdges());
    }

    /**
     * Stops the closing device's file stream, cancels its cache transfers and pending items, then
     * removes its session and window. If that window had focus, focus is cleared and input
     * released before the edges are rebuilt.
     */
    @Override
    public final void onClose(ServerSession session) {
        AdbDevice device = session.transport.device;
        String name = device.serial;
        FileStreamer streamer = this.fileSessions.get(name);
        if (streamer != null) {
            streamer.interrupt();
        }
        this.fileSessions.remove(name);
        // Entries are matched by the first path segment of the item name, which is the device
        // serial. Matches are gathered before cancelling so the maps are not changed while being
        // iterated.
        List<String> toDelete = new ArrayList<>();
        for (CacheEntry entry : transferManager.entries.values()) {
            if (CacheManager.getRootSegment(entry.item.name).equals(device.serial)) {
                toDelete.add(entry.item.name);
            }
        }
        List<ChildItem> toCancel = new ArrayList<>();
        for (ChildItem item : transferManager.pending) {
            if (CacheManager.getRootSegment(item.name).equals(device.serial)) {
                toCancel.add(item);
            }
        }
        // Removing pending items after the loop avoids changing the collection during iteration.
        transferManager.pending.removeAll(toCancel);
        for (String item : toDelete) {
            CacheEntry entry = transferManager.entries.get(item);
            entry.cancel();
            if (entry.callback != null) {
                Logger2.info(entry, "Transfer cancelled: " + entry.item.name);
                // Callbacks are told the supply failed, so waiting consumers do not block on a
                // device that is gone.
                entry.callback.onSupplyFailed(entry, 0);
            }
        }
        this.devices.remove(session);
        ScreenSpec window = this.screen.findWindow(session);
        if (window != null) {
            this.screen.windows.remove(window);
            // Focus is cleared only when the current screen belongs to the removed window, so
            // input stops going to a dead session.
            if (this.screen.currentScreen != null && !this.screen.currentScreen.isInternal()
                    && ((ProfileScreen) this.screen.currentScreen).source.equals(window)) {
                this.screen.currentScreen = null;
                this.screen.hub.inputHandler.release();
            }
        }
        this.screen.refresh();
        this.inputHandler.setEdges(this.screen.getEdges());
    }

    /**
     * Dispatches by message type: 1 is a command id, 2 carries a value, 3 is a display update, 4
     * is a file request or error, and 5 is a data chunk.
     */
    @Override
    public final void onPacket(ServerSession session, Message data) {
        if (data.getType() == 1) {
            IdMessage mes = (IdMessage)data;
            // Id 1 starts the device-side service. It uses the name sent by the device or, when
            // that is empty, one read from the device with up to two probe commands.
            if (mes.id == 1) {
                AdbDevice device = session.transport.device;
                String name = mes.name;
                Logger2.info(DesktopUtil.decode(new int[]{103, 135, 115, 131, 132, 116, 128}),
                        DesktopUtil.decode(new int[]{103, 135, 115, 131, 132, 120, 124, 116, 44, 126, 111, 123, 126,
                        112, 105, 106}));
                boolean valid = true;
                if (name != null && name.length() != 0) {
                    Logger2.info(DesktopUtil.decode(new int[]{103, 135, 115, 131, 132, 116, 128}),
                            DesktopUtil.decode(new int[]{87, 127, 123, 118, 126, 131, 46, 127, 113, 123, 121, 123, 124,
                            108, 106, 37, 116, 100, 118, 105, 32, 96, 114, 55, 28}) + name);
                } else {
                    // The second probe runs only if the first returned null.
                    String str = this.adb.runProbe(device,
                            DesktopUtil.decode(new int[]{132, 128, 50, 129, 113, 131, 118, 45, 111, 122, 119, 55, 110,
                            115, 117, 119, 109, 100, 112, 101, 114, 96, 113, 96, 100, 93, 91, 92, 96, 92, 104, 35, 88,
                            88, 135, 126, 118, 128, 115, 122, 60, 125, 126, 122}));
                    if (str == null) {
                        str = this.adb.runProbe(device,
                                DesktopUtil.decode(new int[]{132, 128, 50, 129, 113, 131, 118, 45, 111, 122, 119, 55,
                                110, 115, 117, 119, 109, 100, 112, 101, 114, 96, 113, 96, 100, 93, 91, 92, 96, 92, 104,
                                35, 88, 88, 135, 126, 118, 128, 115, 122, 60, 115, 126, 112, 111}));
                    }
                    // An empty probe result, or one lacking the expected marker, marks the name
                    // invalid and stops processing.
                    if (str == null || str.trim().length() == 0) {
                        Logger2.info(DesktopUtil.decode(new int[]{103, 135, 115, 131, 132, 116, 128}),
                                DesktopUtil.decode(new int[]{100, 116, 134, 121, 48, 125, 125, 129, 44, 113, 121, 126,
                                118, 107}));
                        valid = false;
                    } else if (!str.contains(DesktopUtil.decode(new int[]{67}))) {
                        Logger2.info(DesktopUtil.decode(new int[]{103, 135, 115, 131, 132, 116, 128}),
                                DesktopUtil.decode(new int[]{93, 129, 136, 114, 124, 120, 114, 45, 124, 108, 126, 113,
                                66, 39}) + str);
                        valid = false;
                    } else {
                        // The name is taken from the marker onward, with the marker's position
                        // found in the untrimmed probe output.
                        name = str.trim().substring(str.indexOf(DesktopUtil.decode(new int[]{67})));
                        Logger2.info(DesktopUtil.decode(new int[]{103, 135, 115, 131, 132, 116, 128}),
                                DesktopUtil.decode(new int[]{100, 116, 134, 121, 48, 120, 129, 45, 51}) + name
                                + DesktopUtil.decode(new int[]{59}));
                    }
                }
                // A valid name is inserted into a shell command that runs on the device; an
                // invalid one ends handling without further commands.
                if (valid) {
                    this.adb.executeShell(device,
                            DesktopUtil.decode(new int[]{121, 139, 130, 128, 130, 131, 46, 80, 88, 76, 93, 92, 88, 72,
                            90, 77, 65}) + name
                            + DesktopUtil.decode(new int[]{79, 51, 115, 129, 128, 110, 126, 127, 123, 110, 111, 124,
                            123, 39, 53, 120, 125, 118, 118, 102, 109, 46, 96, 102, 106, 27, 93, 104, 101, 37, 92, 97,
                            99, 101, 125, 116, 128, 117, 130, 112, 129, 112, 116, 109, 107, 108, 112, 108, 120, 51, 104,
                            104, 117, 108, 100, 110, 97, 104, 42, 110, 115, 108, 108, 92, 99, 104, 89, 101, 138, 124,
                            117, 118, 62, 98, 115, 127, 130, 116, 109, 110}), true, true);
                    Logger2.info(DesktopUtil.decode(new int[]{103, 135, 115, 131, 132, 116, 128}),
                            DesktopUtil.decode(new int[]{88, 130, 128, 118}));
                } else {
                    Logger2.info(this, "Could not start service");
                    return;
                }
            } else if (mes.id == 5) {
                // Id 5 starts a screenshot task on its own thread, saving under the configured
                // data path, so the reader thread is not blocked.
                String root = Settings.getInstance().getString("PREF_KEY_DATA_PATH");
                ScreenshotTask task = new ScreenshotTask(this.adb, session.transport.device, new File(root));
                new Thread(task).start();
                return;
            }
            // Id 3 switches the device to adb over TCP on port 5555 and connects to the IP sent as
            // the name; a failed connection is only logged.
            if (mes.id == 3) {
                AdbDevice device = session.transport.device;
                String ip = mes.name;
                int tcpPort = 5555;
                boolean startServer = true;
                boolean block = true;
                Logger2.info("Wireless", "Starting");
                Logger2.info("Wireless", "IP is " + ip);
                this.adb.setTcpPort(device, true, tcpPort, startServer, block);
                Logger2.info("Wireless", "Changed mode");
                boolean retry = true;
                if (!this.adb.connectTcp(ip, tcpPort, startServer, retry)) {
                    Logger2.info("Wireless", "Connection failed");
                    return;
                } else {
                    Logger2.info("Wireless", "Connected");
                }
            } else if (mes.id == 4) {
                // Id 4 turns TCP mode off again, with -1 as the unused port.
                AdbDevice device = session.transport.device;
                int tcpPort = -1;
                this.adb.setTcpPort(device, false, tcpPort, true, true);
            }
        } else if (data.getType() == 2) {
            // Value type 1 is shared text applied to the local clipboard sync; type 6 is a file
            // list queued for transfer; other value types are ignored.
            ValueMessage message = (ValueMessage)data;
            Value event = message.value;
            if (event.getType() != 1) {
                if (event.getType() == 6) {
                    ChildListValue list = (ChildListValue)event;
                    ChildList items = list.children;
                    // A list holding the single item named DIRECT is not queued.
                    if (items.children.size() == 1) {
                        ChildItem item = items.children.get(0);
                        if (item.name.equals("DIRECT")) {
                            return;
                        }
                    }
                    this.transferManager.enqueue(items);
                }
            } else {
                SharedTextValue e = (SharedTextValue)event;
                TextSync.apply(e.text);
            }
        } else if (data.getType() == 3) {
            // Updates the sender's window size, dpi and margin, then rebuilds the layout even if
            // the window was not found.
            DisplayMessage message = (DisplayMessage)data;
            ScreenSpec device = this.screen.findWindow(session);
            if (device != null) {
                device.size = new Dimension(message.width, message.height);
                device.dpi = message.dpi;
                device.margin = message.margin;
            } else {
                Logger2.info(this.screen, "Device to update not found: " + session.transport.device);
            }
            this.onScreenChanged();
        } else if (data.getType() == 4) {
            // Status 0 is a file request: it is served locally when addressed to this app, and
            // otherwise relayed to the named device.
            TextMessage mes = (TextMessage)data;
            if (mes.status == 0) {
                if (AppUtils.getAppType().equals(mes.receiver)) {
                    this.requestFile(mes.path, mes.sender);
                } else {
                    this.sendToDevice(data, mes.receiver);
                }
            } else if (mes.status == TextMessage.STATUS_ERROR) {
                this.transferManager.handleError(mes);
            }
        } else if (data.getType() == 5) {
            // Chunks addressed to this app go to the callback registered for their path; all
            // others are forwarded by receiver tag, which lets devices exchange files through the
            // hub.
            DataMessage message = (DataMessage)data;
            if (AppUtils.getAppType().equals(message.receiver)) {
                DataCallback callback = this.callbacks.get(message.path);
                if (callback != null) {
                    callback.onData(message.path, message.payload, message.last);
                }
            } else {
                this.sendToDevice(data, message.receiver);
            }
        }
    }

    /**
     * Registers the callback, then asks the device named by the path's first segment for that
     * path, returning false when no such device is connected. The callback stays registered even
     * when this returns false.
     */
    public final boolean registerCallback(String path, DataCallback callback) {
        this.callbacks.put(path, callback);
        // Example: "abc/sdcard/a.txt" yields tag "abc"; a path without a slash makes substring
        // throw StringIndexOutOfBoundsException.
        String tag = path.substring(0, path.indexOf("/"));
        TextMessage message = new TextMessage(AppUtils.getAppType(), tag, path);
        ServerSession session = this.findDevice(tag);
        if (session != null) {
            this.sendMessage(session, message);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serves a device's request for a local file by starting a streamer, but only for paths
     * previously offered and still present on disk.
     */
    private void requestFile(String rootPath, String tag) {
        // replaceFirst treats its first argument as a regular expression.
        String path = rootPath.replaceFirst(AppUtils.getAppType() + "/", "");
        Logger2.info(this, tag + " requested " + path);
        // A missing device is only logged along with the known serials, and the request still
        // proceeds.
        if (this.findDevice(tag) == null) {
            Logger2.info(this, "No device found for name: " + tag);
            for (ServerSession device : this.devices) {
                Logger2.info(this, "Have device: " + device.transport.device.serial);
            }
        }
        File target = new File(path);
        // The offer check uses the full prefixed path as received, matching the item names
        // recorded in onChildSelected.
        if (!this.offeredFiles.contains(rootPath)) {
            Logger2.info(this, "Requested file was not offered");
        } else if (target.exists()) {
            FileStreamer streamer = new FileStreamer(target, tag);
            this.fileSessions.put(tag, streamer);
            streamer.listener = this.fileCallback;
            streamer.start();
        } else {
            Logger2.info(this, "Requested file does not exist");
        }
    }

    /**
     * Messages to unknown tags are silently dropped.
     */
    private void sendToDevice(Message m, String tag) {
        ServerSession device = this.findDevice(tag);
        if (device == null) {
            return;
        }
        this.sendMessage(device, m);
    }

    /**
     * Tags are device serials; the first session with a matching serial wins.
     */
    private ServerSession findDevice(String tag) {
        for (ServerSession device : this.devices) {
            if (device.transport.device.serial.equals(tag)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Locking on the session keeps concurrent senders from interleaving encoded messages; a failed
     * send disconnects that session.
     */
    public final void sendMessage(ServerSession session, Message msg) {
        synchronized (session) {
            byte[] encoded = msg.encode();
            if (!session.sendBytes(encoded)) {
                this.connector.disconnect(session);
            }
        }
    }

    /**
     * Clears the handler's edges before installing the recomputed ones after a layout change.
     */
    @Override public final void onScreenChanged() {
        Logger2.info(this, "Config changed");
        this.screen.refresh();
        this.inputHandler.setEdges(null);
        this.inputHandler.setEdges(this.screen.getEdges());
    }

    /**
     * Sends shared text to every device without the per-session lock that sendMessage uses, and
     * ignores send failures.
     */
    @Override public final void broadcastMessage(String text) {
        for (ServerSession device : this.devices) {
            SharedTextValue e = new SharedTextValue(text);
            device.sendBytes(new ValueMessage(e).encode());
        }
    }

    /**
     * Selecting a desktop screen releases input and moves focus back to the desktop. Selecting a
     * device screen warps the cursor to its center and runs a zero-delta move through the tracker
     * so it picks that screen.
     */
    private static void selectScreen(DeviceHub hub, Screen selected) {
        if (selected.isInternal()) {
            hub.inputHandler.release();
            hub.screen.allowOutside = true;
            hub.handleSelection(hub.screen.getCurrentWindow(), selected);
            hub.screen.currentScreen = null;
        } else {
            // Example: bounds (1920, 0, 400, 800) puts the cursor at (2120, 400).
            Point center = new Point(selected.bounds.width / 2, selected.bounds.height / 2);
            hub.inputHandler.moveCursor(selected.bounds.x + center.x, selected.bounds.y + center.y);
            // Outside movement is allowed only for this move, so the warp can land on the device
            // screen; afterwards the cursor is confined again.
            hub.screen.allowOutside = true;
            hub.screen.move(selected.bounds.x + center.x, selected.bounds.y + center.y, 0, 0);
            hub.screen.allowOutside = false;
        }
    }

    // Converts a desktop point into the current device's coordinates, scaled by its dpi
    private Point toDevicePoint(Point point) {
        if (this.screen.getCurrentWindow() == null) {
            return null;
        }
        ProfileScreen current = this.screen.getCurrentWindow();
        Point relative = new Point(point.x - current.bounds.x, point.y - current.bounds.y);
        // Example: window at x=1920, point (2020, 100), dpi 320 on a 96 dpi desktop gives scale
        // 3.333, relative (100, 100), and device point (333, 333) after truncation.
        float scale = (float) current.source.dpi / Toolkit.getDefaultToolkit().getScreenResolution();
        return new Point((int) (relative.getX() * scale), (int) (relative.getY() * scale));
    }

    /**
     * Input with no focused device window is dropped.
     */
    private void sendToCurrent(Message message) {
        if (this.screen.getCurrentWindow() != null) {
            this.sendMessage(this.screen.getCurrentWindow().source.device, message);
        }
    }

    /**
     * Receives data chunks for a registered path; last marks the final chunk.
     */
    public interface DataCallback {
        void onData(String path, byte[] data, boolean last);
    }

    /**
     * Reflects connection counts and server progress in the tray. In quiet mode it only updates
     * the connected flag; otherwise it shows a connect or disconnect message with the device's
     * display name.
     */
    public static class ConnectionNotifier {
        public void notifyConnectionState(int count, boolean connected, AdbDevice device) {
            Main.getTray().setState(count);
            if (Main.isQuietMode()) {
                // In quiet mode the tray is marked connected whenever at least one device remains.
                Main.getTray().setConnected(count != 0);
                return;
            }
            if (connected) {
                Main.getTray().showMessage(Strings.getString("PROGRAM_NAME_KEY"), Strings.getString("DEVICE_CONNECTED_KEY") + device.displayName);
                return;
            }
            Main.getTray().showMessage(Strings.getString("PROGRAM_NAME_KEY"), Strings.getString("DEVICE_DISCONNECTED_KEY") + device.displayName);
        }

        public void notifyServerState(int step) {
            Main.getTray().setProgress(step);
        }
    }
}
