#!/usr/bin/env python3
"""Stand-in for the school's web API (the PHP pages on the school's server), so that AdminSchool runs here.

It answers each call the app makes from the data in school.json beside it, and serves the other files
under stubs/ (the notices' pictures). Listens on localhost only.
Usage: python3 stubs/school_server.py [port]   (port 8080 by default, where Server.server points)
"""
import json
import mimetypes
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "school.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def pick(record, keys):
    return {key: record[key] for key in keys}


def school_info(form):
    for org in DATA["orgs"]:
        if org["id"] == form.get("org_id"):
            return {"success": True, "orgs": [pick(org, ("id", "orgName", "address", "telephoneNo", "email",
                                                         "regdNo", "estd"))], "acad_year": org["acad_year"]}
    return {"success": False}


def adm_info(query):
    for student in DATA["students"]:
        if student["id"] == query.get("adm_id"):
            if student["pass"] != query.get("pass"):
                return {"success": False, "respMsg": "Wrong password for admission id " + student["id"] + "."}
            answer = {"success": True,
                      "studentinfo": [pick(student, ("id", "first_name", "middle_name", "last_name"))]}
            answer.update(pick(student, ("classId", "class_name", "rollNo", "section", "image_url")))
            return answer
    return {"success": False, "respMsg": "No student has admission id " + str(query.get("adm_id")) + "."}


def notice_list(form):
    notices = [pick(notice, ("id", "notice_date_bs", "subject", "description", "image_path"))
               for notice in DATA["notices"] if notice["notice_to"] == form.get("notice_to")]
    return {"success": True, "notices": notices} if notices else {"success": False}


POSTS = {"/api/Org/getSchoolInfo.php": school_info, "/api/notice/noticelist.php": notice_list}
GETS = {"/androidApi/adm/adminfo.php": adm_info}


def fields(text):
    return {key: values[0] for key, values in parse_qs(text).items()}


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self, call, form):
        self.send(200, json.dumps(call(form)).encode(), "application/json; charset=utf-8")

    def do_POST(self):
        path = urlsplit(self.path).path
        form = fields(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        if path in POSTS:
            self.answer(POSTS[path], form)
        else:
            self.send(404, b"not found", "text/plain")

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path in GETS:
            return self.answer(GETS[url.path], fields(url.query))
        name = os.path.realpath(os.path.join(HERE, url.path.lstrip("/")))
        if name.startswith(HERE + os.sep) and os.path.isfile(name):
            with open(name, "rb") as f:
                self.send(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")
        else:
            self.send(404, b"not found", "text/plain")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print("school API stand-in on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
