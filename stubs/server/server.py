# Replacement for the app's web service (its five placeholder names) and the Foursquare API, which can't be reached here: one HTTPS server on 127.0.0.1:443 working from data.json.
import json
import math
import os
import ssl
import struct
import sys
import threading
import time
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

WS = {'ws.mallorca-app.example', 'ws.cityguide.example', 'ws.ciudadguia.example', 'ws.service-host.example', 'ws.servicio.example'}
FS_API = 'api.foursquare.com'
FS_WEB = {'foursquare.com', 'es.foursquare.com'}

D = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
CATS = {c['id']: c for c in D['categories']}
POIS = {p['id']: p for p in D['pois']}
VENUES = D['venues']
VENUE_POI = {p['fs_id']: p for p in D['pois'] if p['fs_id']}
# every image id the server knows -> its colour (its kind, the part before "_", gives size and shape)
IMAGES = {}
for c in D['categories']:
	IMAGES['cat_%d.png' % c['id']] = IMAGES['pin_%d.png' % c['id']] = c['color']
for p in D['pois']:
	for i in p['images']:
		IMAGES[i] = CATS[p['category_id']]['color']
for r in D['routes']:
	for i in r['images']:
		IMAGES[i] = CATS[r['parent_category_id']]['color']
for v, data in VENUES.items():
	for k in range(1, data['photos'] + 1):
		IMAGES['%s_%d.png' % (v, k)] = D['images']['fs'][3]

LOCK = threading.Lock()
STATE = {'requests': {}, 'uids': [], 'push': {}, 'checkins': [], 'shares': [], 'tokens': set()}


class Bad(Exception):
	def __init__(self, code, message):
		Exception.__init__(self, message)
		self.code = code


def tr(texts, lang):
	return texts['es' if lang == 'es' else 'en']


def image_ref(i):
	return {'id': i, 'modified': D['modified']}


def category(c, lang):
	return {'id': c['id'], 'name': tr(c['name'], lang), 'description': tr(c['description'], lang), 'color': c['color'],
		'has_pois': c['has_pois'], 'parent_id': c['parent_id'], 'icon': image_ref('cat_%d.png' % c['id']),
		'pin': image_ref('pin_%d.png' % c['id']),
		'children': [category(k, lang) for k in D['categories'] if k['parent_id'] == c['id']]}


def poi(p, lang):
	o = {k: p[k] for k in ('id', 'address', 'phone', 'email', 'url', 'category_id', 'secondary_categories', 'lat', 'lng', 'alt', 'fs_id')}
	o.update(name=tr(p['name'], lang), description=tr(p['description'], lang), images=[image_ref(i) for i in p['images']],
		located=p.get('located', 1))
	return o


def route(r, lang):
	o = {k: r[k] for k in ('id', 'parent_category_id', 'date_from', 'date_to', 'strict_order', 'visible')}
	o.update(name=tr(r['name'], lang), description=tr(r['description'], lang), images=[image_ref(i) for i in r['images']],
		stops=[dict(s, action=tr(s['action'], lang), position=n) for n, s in enumerate(r['stops'], 1)])
	return o


def number(q, name, kind=float, default=None):
	v = q.get(name, '')
	if v == '' and default is not None:
		return default
	try:
		return kind(v)
	except ValueError:
		raise Bad(400, 'missing or bad parameter ' + name)


def categories_filter(q):
	try:
		return {int(x) for x in q.get('Category', '').split(',') if x.strip()}
	except ValueError:
		raise Bad(400, 'bad parameter Category')


def in_categories(p, cats):
	return not cats or p['category_id'] in cats or bool(cats.intersection(p['secondary_categories']))


def distance(lat1, lng1, lat2, lng2):
	a = math.sin(math.radians(lat2 - lat1) / 2) ** 2 + math.cos(math.radians(lat1)) * math.cos(math.radians(lat2)) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
	return 6371000 * 2 * math.asin(math.sqrt(a))


def known_poi(q):
	p = POIS.get(number(q, 'poi', int))
	if p is None:
		raise Bad(404, 'unknown poi')
	return p


def ws(q):
	"""One web service call: the answer's fields, without status."""
	m, lang = q.get('method', ''), q.get('lang', 'en')
	if m == 'RequestUID':
		uid = uuid.uuid4().hex
		STATE['uids'].append(uid)
		return {'uid': uid}
	if m == 'GetConfig':
		return {'config': D['config']}
	if m == 'ListCategories':
		return {'categories': [category(c, lang) for c in D['categories'] if c['parent_id'] == 0]}
	if m == 'ListPois':
		cats = categories_filter(q)
		return {'pois': [poi(p, lang) for p in D['pois'] if in_categories(p, cats)]}
	if m == 'ListRoutes':
		return {'routes': [route(r, lang) for r in D['routes']]}
	if m == 'ListAuxFields':
		return {'fields': [{'name': k, 'value': v, 'updated': D['modified']} for k, v in known_poi(q).get('aux', {}).items()]}
	if m == 'Search':
		if 'text' not in q:
			raise Bad(400, 'missing parameter text')
		text, cats, far = q['text'].strip().lower(), categories_filter(q), number(q, 'distance', float, 0)
		if far > 0:
			lat, lng = number(q, 'lat'), number(q, 'lng')
		found = []
		for p in D['pois']:
			words = ' '.join((tr(p['name'], lang), p['address'], tr(p['description'], lang))).lower()
			if text in words and in_categories(p, cats) and (far <= 0 or p.get('located', 1) and distance(lat, lng, p['lat'], p['lng']) <= far):
				found.append(poi(p, lang))
		return {'pois': found}
	if m == 'RegisterPush':
		if not q.get('uid') or not q.get('regid'):
			raise Bad(400, 'missing parameter uid or regid')
		STATE['push'][q['uid']] = q['regid']
		return {}
	if m == 'Social':
		if q.get('network') not in ('facebook', 'twitter', 'foursquare'):
			raise Bad(400, 'bad parameter network')
		STATE['shares'].append({'network': q['network'], 'poi': known_poi(q)['id'], 'uid': q.get('uid', '')})
		return {}
	if m == 'Stats':
		return {k: v for k, v in STATE.items() if k != 'tokens'}
	raise Bad(400, 'unknown method ' + m)


def image(name, width, height):
	"""The stored placeholder of this image's kind, in its colour, scaled to width x height, as a PNG."""
	if name not in IMAGES:
		raise Bad(404, 'unknown file ' + name)
	w, h, shape = D['images'][name.split('_')[0] if name.split('_')[0] in D['images'] else 'fs'][:3]
	if width < 0 or height < 0 or width > 4096 or height > 4096:
		raise Bad(400, 'bad image size')
	if width == 0 and height == 0:
		width, height = w, h
	elif width == 0:
		width = max(1, round(height * w / h))
	elif height == 0:
		height = max(1, round(width * h / w))
	c = IMAGES[name]
	solid, clear = bytes((int(c[1:3], 16), int(c[3:5], 16), int(c[5:7], 16), 255)), b'\0\0\0\0'
	r = w / 2

	def inside(x, y):
		if shape == 'circle':
			return (x + .5 - r) ** 2 + (y + .5 - h / 2) ** 2 <= min(r, h / 2) ** 2
		if shape == 'pin':
			return (x + .5 - r) ** 2 + (y + .5 - r) ** 2 <= r * r if y < r else abs(x + .5 - r) <= r * (h - y) / (h - r)
		return True
	stored = [[solid if inside(x, y) else clear for x in range(w)] for y in range(h)]
	rows = {}
	for y in range(height):
		sy = y * h // height
		if sy not in rows:
			rows[sy] = b'\0' + b''.join(stored[sy][x * w // width] for x in range(width))
	raw = b''.join(rows[y * h // height] for y in range(height))

	def chunk(kind, data):
		return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
	return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


def venue(vid):
	v, p = VENUES[vid], VENUE_POI[vid]
	tips = [{'text': t, 'user': {'firstName': u}, 'createdAt': at} for t, u, at in v['tips']]
	photos = [{'prefix': 'https://api.foursquare.com/img/', 'suffix': '/%s_%d.png' % (vid, k), 'width': 100, 'height': 100}
		for k in range(1, v['photos'] + 1)]
	return {'id': vid, 'name': p['name']['es'], 'location': {'address': p['address'], 'lat': p['lat'], 'lng': p['lng']},
		'rating': v['rating'], 'tips': {'count': len(tips), 'groups': [{'type': 'others', 'items': tips}]},
		'photos': {'count': len(photos), 'groups': [{'type': 'venue', 'items': photos}]}}


def foursquare(verb, parts, q):
	"""A Foursquare API call (path parts after v2): the response object."""
	if verb == 'GET' and len(parts) == 2 and parts[0] == 'venues':
		if parts[1] not in VENUES:
			raise Bad(400, 'unknown venue ' + parts[1])
		return {'venue': venue(parts[1])}
	if verb == 'POST' and parts in (['checkins', 'add'], ['tips', 'add']):
		if q.get('oauth_token') not in STATE['tokens']:
			raise Bad(401, 'OAuth token invalid or revoked.')
		if q.get('venueId') not in VENUES:
			raise Bad(400, 'unknown venueId')
		made = uuid.uuid4().hex[:24]
		if parts[0] == 'checkins':
			STATE['checkins'].append({'id': made, 'venueId': q['venueId'], 'shout': q.get('shout', ''), 'broadcast': q.get('broadcast', '')})
			return {'checkin': {'id': made, 'createdAt': int(time.time()), 'venue': {'id': q['venueId']}}}
		if not q.get('text'):
			raise Bad(400, 'missing parameter text')
		VENUES[q['venueId']]['tips'].insert(0, [q['text'], 'User', int(time.time())])
		return {'tip': {'id': made, 'text': q['text']}}
	raise Bad(404, 'unknown endpoint')


class Handler(BaseHTTPRequestHandler):
	protocol_version = 'HTTP/1.1'
	timeout = 60

	def do_GET(self):
		self.answer({})

	def do_POST(self):
		body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
		self.answer({k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()})

	def answer(self, form):
		url = urlsplit(self.path)
		host = (self.headers.get('Host') or '').split(':')[0].lower()
		q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
		q.update(form)
		parts = [x for x in url.path.split('/') if x]
		headers, kind = {}, 'application/json; charset=utf-8'
		p = parts[1:] if parts[:1] == ['v2'] else parts
		count = q.get('method', '?') if host in WS else '/'.join(p[:1 if p[:1] in (['venues'], ['img']) else 2])
		if count != 'Stats':
			with LOCK:
				STATE['requests'][count] = STATE['requests'].get(count, 0) + 1
		try:
			if host in WS and url.path == '/':
				if q.get('method') == 'Image':
					body, kind = image(q.get('file', ''), number(q, 'width', int, 0), number(q, 'height', int, 0)), 'image/png'
				else:
					with LOCK:
						body = dict(status='ok', **ws(q))
			elif host == FS_API and parts[:1] == ['img'] and len(parts) == 3:
				size = [0, 0] if parts[1] == 'original' else parts[1].split('x')
				try:
					body, kind = image(parts[2], int(size[0]), int(size[1])), 'image/png'
				except (ValueError, IndexError):
					raise Bad(404, 'unknown photo size')
			elif host == FS_API and parts[:1] == ['v2']:
				with LOCK:
					body = {'meta': {'code': 200}, 'response': foursquare(self.command, parts[1:], q)}
			elif host in FS_WEB and url.path == '/oauth2/authenticate':
				if not q.get('redirect_uri'):
					raise Bad(400, 'missing redirect_uri')
				token = uuid.uuid4().hex
				with LOCK:
					STATE['tokens'].add(token)
				headers['Location'], body, kind = q['redirect_uri'] + '#access_token=' + token, b'', 'text/html'
			elif host in FS_WEB and url.path == '/logout':
				headers['Location'], body, kind = 'https://es.foursquare.com/oauth2/authorize', b'', 'text/html'
			elif host in FS_WEB and url.path == '/oauth2/authorize':
				body, kind = '<html><body>Foursquare (replacement): signed out</body></html>'.encode(), 'text/html; charset=utf-8'
			else:
				raise Bad(404, 'unknown host or path')
			code = 302 if 'Location' in headers else 200
		except Bad as e:
			code, kind = e.code, 'application/json; charset=utf-8'
			if host == FS_API:
				body = {'meta': {'code': e.code, 'errorType': 'param_error' if e.code == 400 else 'invalid_auth' if e.code == 401 else 'not_found', 'errorDetail': str(e)}, 'response': {}}
			else:
				body = {'status': 'error', 'message': str(e)}
		if isinstance(body, dict):
			body = json.dumps(body, ensure_ascii=False).encode('utf-8')
		self.send_response(code)
		headers.update({'Content-Type': kind, 'Content-Length': str(len(body))})
		for k, v in headers.items():
			self.send_header(k, v)
		self.end_headers()
		self.wfile.write(body)

	def log_message(self, fmt, *args):
		sys.stderr.write('%s %s %s\n' % (self.log_date_time_string(), getattr(self, 'headers', None) and self.headers.get('Host'), fmt % args))


class Server(ThreadingHTTPServer):
	daemon_threads = True

	def finish_request(self, request, address):
		# the TLS handshake runs in the request's own thread
		s = CONTEXT.wrap_socket(request, server_side=True)
		try:
			self.RequestHandlerClass(s, address, self)
		finally:
			s.close()

	def handle_error(self, request, address):
		sys.stderr.write('connection from %s failed: %r\n' % (address, sys.exc_info()[1]))


if __name__ == '__main__':
	# server.py CERT KEY [PORT]
	CONTEXT = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	CONTEXT.load_cert_chain(sys.argv[1], sys.argv[2])
	Server(('127.0.0.1', int(sys.argv[3]) if len(sys.argv) > 3 else 443), Handler).serve_forever()
