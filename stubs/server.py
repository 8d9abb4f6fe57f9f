#!/usr/bin/python3
"""Stand-in for the servers that the app talks to and that can't be had here, on one port (8790):
the service API (/api/: ip/geolocation, mbbooks/token, counters), the Directus content API
(/graphql, executed by graphql-core on the data in data.json, and /assets/), Horizon's URL signing
(/horizon/sign) and the audio hosts (/audio/, and secure.audio.example, which serves only the URLs
that Horizon signed). Images and audio are made on the fly. Run: /usr/bin/python3 stubs/server.py"""
import base64, hashlib, hmac, json, math, os, secrets, struct, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from graphql import build_ast_schema, graphql, parse

PORT = 8790
ASSETS = f"http://localhost:{PORT}/assets/"
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
COUNTRIES = {"127.0.0.1": ("France", "FR"), "::1": ("France", "FR")}
SECRET = secrets.token_bytes(32)
tokens = set()
counters = []

SCHEMA = build_ast_schema(parse("""
schema { query: Query }
type Query {
  audio_screens: [audio_screens]
  audio_publications: [audio_publications]
  contents(filter: contents_filter): [contents]
}
input contents_filter { title: string_filter_operators }
input string_filter_operators { _icontains: String }
type directus_files { filename_disk: String }
type licenses { id: ID! name: String }
type medias { id: ID! title: String url: String }
type contents { id: ID! title: String thumbnail_small: directus_files age_min: Int age_max: Int
  medias: [medias] license: licenses tracking_mode: String }
type playlists_contents { contents_id: contents }
type playlists { id: ID! title: String thumbnail: directus_files contents: [playlists_contents] }
type playlists_id { playlists_id: playlists }
type heroes { id: ID! name: String image: directus_files playlists: [playlists_id] }
type heroes_id { heroes_id: heroes }
type featured_items { title: String item_type: String content: contents playlist: playlists }
type featured_item_id { featured_item_id: featured_items }
type featured_items_lists { label: String items: [featured_item_id] }
type featured_items_list_id { featured_items_list_id: featured_items_lists }
type playlists_collections { id: ID! status: String title: String playlists: [playlists_id] }
type playlists_collections_id { playlists_collections_id: playlists_collections }
type audio_screens { id: ID! name: String age_min: Int age_max: Int featured_items_lists: [featured_items_list_id]
  heroes: [heroes_id] playlists_collections: [playlists_collections_id] }
type chapters { id: ID! name: String audio_url: String duration: Int number: Int }
interface tracks { id: ID! name: String image_url: String audio_url: String duration: Int chapters: [chapters] }
type mbbooks_audio_book_tracks implements tracks { id: ID! name: String image_url: String audio_url: String
  duration: Int chapters: [chapters] }
type mbbooks_audio_press_tracks implements tracks { id: ID! name: String image_url: String audio_url: String
  duration: Int chapters: [chapters] }
type audio_publication_contents { id: ID! title: String cover_url: String sku: String tracks: [tracks] }
type audio_publications { id: ID! name: String logo_url: String contents: [audio_publication_contents] }
"""))


def image(name):
    return {"filename_disk": name} if name in DATA["images"] else None


def image_url(name):
    return ASSETS + name if name in DATA["images"] else None


# Builds the nested records that the GraphQL schema serves from the flat, id-keyed data file.
def content(id):
    c = DATA["contents"][id]
    license = c["license"]
    return dict(c, id=id, thumbnail_small=image(id + ".png"), medias=[dict(id=m, title=t, url=u) for m, t, u in c["medias"]],
                license=license and {"id": license, "name": DATA["licenses"][license]})


def playlist(id):
    p = DATA["playlists"][id]
    return dict(p, id=id, thumbnail=image(id + ".png"), contents=[{"contents_id": content(c)} for c in p["contents"]])


def hero(id):
    h = DATA["heroes"][id]
    return dict(h, id=id, image=image(id + ".png"), playlists=[{"playlists_id": playlist(p)} for p in h["playlists"]])


def audio_screen(id):
    s = DATA["audio_screens"][id]
    lists = [DATA["featured_items_lists"][f] for f in s["featured_items_lists"]]
    collections = {c: DATA["playlists_collections"][c] for c in s["playlists_collections"]}
    return dict(s, id=id,
                featured_items_lists=[{"featured_items_list_id": {"label": f["label"], "items": [
                    {"featured_item_id": {"title": None, "item_type": kind, "content": content(ref) if kind == "content" else None,
                                          "playlist": playlist(ref) if kind == "playlist" else None}}
                    for kind, ref in f["items"]]}} for f in lists],
                heroes=[{"heroes_id": hero(h)} for h in s["heroes"]],
                playlists_collections=[{"playlists_collections_id": dict(c, id=id, playlists=[{"playlists_id": playlist(p)} for p in c["playlists"]])}
                                       for id, c in collections.items()])


def audio_publication(id):
    p = DATA["audio_publications"][id]
    return {"id": id, "name": p["name"], "logo_url": image_url(id + ".png"), "contents": [
        dict(c, id=cid, cover_url=image_url(cid + ".png"), tracks=[dict(t, __typename=p["type"], image_url=image_url(t["id"] + ".png")) for t in c["tracks"]])
        for cid, c in p["contents"].items()]}


def search(root, info, filter=None):
    query = ((filter or {}).get("title") or {}).get("_icontains", "").lower()
    return [content(id) for id, c in DATA["contents"].items() if query in c["title"].lower()]


SCHEMA.get_query_type().fields["audio_screens"].resolver = lambda root, info: [audio_screen(id) for id in DATA["audio_screens"]]
SCHEMA.get_query_type().fields["audio_publications"].resolver = lambda root, info: [audio_publication(id) for id in DATA["audio_publications"]]
SCHEMA.get_query_type().fields["contents"].resolver = search
SCHEMA.get_type("tracks").resolve_type = lambda value, info: value["__typename"]


def png(width, height):
    # One solid colour per size, so that each image is told apart.
    color = bytes(((width * 7) % 256, (height * 3) % 256, 160))
    rows = b"".join(b"\0" + color * width for _ in range(height))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def wav(seconds=60, rate=8000):
    samples = bytes(int(128 + 60 * math.sin(2 * math.pi * 440 * i / rate)) for i in range(seconds * rate))
    return (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8)
            + b"data" + struct.pack("<I", len(samples)) + samples)


def sign(url, sku):
    policy = base64.urlsafe_b64encode(json.dumps({"url": url, "sku": sku}).encode()).decode()
    return policy, base64.urlsafe_b64encode(hmac.new(SECRET, policy.encode(), hashlib.sha256).digest()).decode()


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body=b"", kind="application/json"):
        body = json.dumps(body).encode() if kind == "application/json" else body
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        return json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")

    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        host = self.headers.get("Host", "").split(":")[0]
        if host == "secure.audio.example":
            policy, signature = query.get("Policy", [""])[0], query.get("Signature", [""])[0]
            expected = sign(f"http://{self.headers['Host']}{url.path}", url.path.split("/")[3])
            if not hmac.compare_digest(f"{policy}&{signature}", "&".join(expected)):
                return self.reply(403, {"error": "unsigned"})
            return self.reply(200, wav(), "audio/wav")
        if url.path.startswith("/audio/"):
            return self.reply(200, wav(), "audio/wav")
        if url.path.startswith("/assets/") and url.path[8:] in DATA["images"]:
            return self.reply(200, png(*DATA["images"][url.path[8:]]), "image/png")
        if url.path == "/api/ip/geolocation" and self.client_address[0] in COUNTRIES:
            country, code = COUNTRIES[self.client_address[0]]
            return self.reply(200, {"country": country, "countryCode": code})
        if url.path == "/api/mbbooks/token" and query.get("client_secret"):
            token = secrets.token_hex(16)
            tokens.add(token)
            return self.reply(200, {"token": token})
        self.reply(404, {"error": "not found"})

    def do_POST(self):
        body = self.body()
        if self.path == "/graphql":
            result = graphql(SCHEMA, body.get("query"), variable_values=body.get("variables"))
            return self.reply(400 if result.errors else 200, result.to_dict())
        if self.path == "/api/counters":
            counters.append(body)
            print("counter:", json.dumps(body), flush=True)
            return self.reply(200, {"count": len(counters)})
        if self.path == "/horizon/sign":
            if self.headers.get("Authorization", "")[7:] not in tokens:
                return self.reply(401, {"error": "bad token"})
            url = urlsplit(body["url"])
            if url.path.split("/")[3] != body["sku"]:
                return self.reply(403, {"error": "wrong sku"})
            policy, signature = sign(f"{url.scheme}://{url.netloc}{url.path}", body["sku"])
            print("signed:", body["url"], flush=True)
            return self.reply(200, {"url": f"{url.scheme}://{url.netloc}{url.path}?Policy={policy}&Signature={signature}"})
        self.reply(404, {"error": "not found"})


if __name__ == "__main__":
    print(f"stub server on http://localhost:{PORT}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
