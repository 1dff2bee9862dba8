#!/usr/bin/env python3
# Stand-in for the device app: serves one PC connection at a time over the
# length-prefixed message protocol, prints what it receives and takes commands
# on stdin. Its folder ${ADB_STANDIN_HOME:-/tmp/adb-standin}/SERIAL/ is what the
# adb stand-in (stubs/adb) reads.
import argparse, os, shlex, signal, socket, struct, sys, threading, time

ap = argparse.ArgumentParser()
ap.add_argument('serial')
ap.add_argument('--model')
ap.add_argument('--size', default='1080x1920')
ap.add_argument('--dpi', type=int, default=420)
a = ap.parse_args()
SERIAL = a.serial
w, h = (int(v) for v in a.size.lower().split('x'))
display = [w, h, a.dpi, 0]
HOME = os.path.join(os.environ.get('ADB_STANDIN_HOME') or '/tmp/adb-standin', SERIAL)
ROOT = os.path.join(HOME, 'root')
PORT_FILE = os.path.join(HOME, 'port')
CHUNK = 65536
plock, slock = threading.Lock(), threading.Lock()
conn = None


def out(*parts):
    with plock:
        print(*parts, flush=True)


def i32(v): return struct.pack('>i', v)
def b1(v): return b'\1' if v else b'\0'
def st(t): b = t.encode(); return i32(len(b)) + b
def onoff(v): return 'true' if v else 'false'


class Reader:
    def __init__(self, b): self.b, self.p = b, 0

    def take(self, n):
        if n < 0 or self.p + n > len(self.b): raise ValueError('short body')
        self.p += n
        return self.b[self.p - n:self.p]

    def int(self): return struct.unpack('>i', self.take(4))[0]
    def bool(self): return self.take(1) != b'\0'
    def str(self): return self.take(self.int()).decode('utf-8', 'replace')
    def rest(self): return self.take(len(self.b) - self.p)


def send(c, mtype, fields):
    if c is None: raise OSError('not connected')
    body = i32(mtype) + fields
    with slock:
        c.sendall(i32(len(body)) + body)


def value(r):
    t = r.int()
    if t == 1: out('CLIP', repr(r.str()))
    elif t == 2: out('MOVE', r.int(), r.int())
    elif t == 3:
        b, d = r.int(), r.bool()
        out('BUTTON', b, 'down' if d else 'up', r.int(), r.int())
    elif t == 4: out('WHEEL', r.int(), r.int(), r.int(), r.int())
    elif t == 5:
        k, c, d = r.int(), r.int(), r.bool()
        ch = [repr(chr(c))] if 0 < c < 0x110000 else []
        out('KEY', k, *ch, 'down' if d else 'up')
    elif t == 6: out('FILES', *[r.str() for _ in range(r.int())])
    elif t == 7: out('TEXT', repr(r.str()), 'composing=' + onoff(r.bool()))
    elif t == 8: out('FOCUS', onoff(r.bool()))
    else: out('UNKNOWN value', t)


def local_path(devpath):
    # Device paths live under root/, so /sdcard is root/sdcard.
    return os.path.join(ROOT, devpath.lstrip('/'))


def serve_file(c, requester, path):
    dev = path[len(SERIAL) + 1:] if path.startswith(SERIAL + '/') else path
    p = local_path(dev)
    try:
        if not os.path.isfile(p):
            send(c, 4, st(SERIAL) + st(requester) + st(path) + i32(1))
            out('missing', dev)
            return
        with open(p, 'rb') as f:
            cur, first = f.read(CHUNK), True
            while True:
                nxt = f.read(CHUNK) if len(cur) == CHUNK else b''
                send(c, 5, st(SERIAL) + st(requester) + st(path) + b1(first) + b1(not nxt) + cur)
                if not nxt: break
                cur, first = nxt, False
                time.sleep(0.02)
        out('sent', dev)
    except OSError as e:
        out('send failed', e)


def save(arg, first, last, data):
    name = arg.rstrip('/').rsplit('/', 1)[-1]
    d = os.path.join(ROOT, 'sdcard', 'Download')
    os.makedirs(d, exist_ok=True)
    p = os.path.join(d, name)
    with open(p, 'wb' if first else 'ab') as f:
        f.write(data)
    if last: out('saved', p)


def handle(c, body):
    r = Reader(body)
    t = r.int()
    if t == 1: out('ID', r.int(), r.str())
    elif t == 2: value(r)
    elif t == 3: out('DISPLAY', r.int(), r.int(), r.int(), r.int())
    elif t == 4:
        p, s, path, status = r.str(), r.str(), r.str(), r.int()
        if status != 0: out('ERROR', path)
        else:
            out('REQUEST', p, path)
            if s == SERIAL:
                threading.Thread(target=serve_file, args=(c, p, path), daemon=True).start()
    elif t == 5:
        sender, cmd, arg, first, last = r.str(), r.str(), r.str(), r.bool(), r.bool()
        data = r.rest()
        out('DATA', sender, arg, 'first=%s' % first, 'last=%s' % last, len(data), 'bytes')
        if cmd == SERIAL: save(arg, first, last, data)
    else: out('UNKNOWN type', t)


def session(c):
    f = c.makefile('rb')
    while True:
        head = f.read(4)
        if len(head) < 4: return
        n = struct.unpack('>i', head)[0]
        if n < 4: return out('bad frame length', n)
        body = f.read(n)
        if len(body) < n: return
        try: handle(c, body)
        except (ValueError, OSError) as e: out('bad message', e)


def command(line):
    cmd, _, rest = line.partition(' ')
    if cmd == 'quit': quit_()
    if not cmd: return
    if cmd == 'display':
        v = [int(x) for x in rest.split()]
        if len(v) != 3: return out('usage: display W H DPI')
        display[:3] = v
    c = conn
    if c is None: return out('not connected')
    if cmd == 'clip': send(c, 2, i32(1) + st(rest))
    elif cmd == 'screenshot': send(c, 1, i32(5) + st(''))
    elif cmd == 'wireless': send(c, 1, i32(3) + st(rest.strip()))
    elif cmd == 'usb': send(c, 1, i32(4) + st(''))
    elif cmd == 'start': send(c, 1, i32(1) + st(rest.strip()))
    elif cmd == 'display': send(c, 3, b''.join(i32(v) for v in display))
    elif cmd == 'send':
        names = [SERIAL + '/' + p for p in shlex.split(rest)]
        send(c, 2, i32(6) + i32(len(names)) + b''.join(st(n) for n in names))
    elif cmd == 'get':
        p = rest.strip()
        if p.startswith('/'): send(c, 4, st(SERIAL) + st('server') + st('server/' + p) + i32(0))
        else: send(c, 4, st(SERIAL) + st(p.split('/', 1)[0]) + st(p) + i32(0))
    else: out('unknown command', cmd)


def stdin_loop():
    for line in sys.stdin:
        try: command(line.rstrip('\r\n'))
        except (ValueError, OSError) as e: out('error', e)


def cleanup():
    try: os.remove(PORT_FILE)
    except OSError: pass
    c = conn
    if c is not None:
        try: c.shutdown(socket.SHUT_RDWR)
        except OSError: pass


def quit_(*sig):
    cleanup()
    if not sig: out('bye')
    os._exit(0)


os.makedirs(os.path.join(ROOT, 'sdcard'), exist_ok=True)
for name, text in (('model', a.model or SERIAL), ('address', '127.0.0.1')):
    with open(os.path.join(HOME, name), 'w') as f: f.write(text + '\n')
srv = socket.socket()
srv.bind(('127.0.0.1', 0))
srv.listen(1)
port = srv.getsockname()[1]
with open(PORT_FILE + '.tmp', 'w') as f: f.write('%d\n' % port)
os.replace(PORT_FILE + '.tmp', PORT_FILE)
signal.signal(signal.SIGTERM, quit_)
signal.signal(signal.SIGINT, quit_)
out('listening', port)
threading.Thread(target=stdin_loop, daemon=True).start()
while True:
    c, _ = srv.accept()
    conn = c
    out('connected')
    try:
        send(c, 3, b''.join(i32(v) for v in display))
        session(c)
    except OSError:
        pass
    conn = None
    c.close()
    out('disconnected')
