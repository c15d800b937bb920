#!/usr/bin/env python3
"""STAND-IN, NOT THE REAL BACKEND: a small local replacement for the app's web API
(`ApiClient`, https://backend.example/api/), written because the real one can't be had here.

It serves every path of `data/api/OfficeApi.kt` under /api/ with the `ApiEnvelope` answer
{"success", "data", "message"} and `ApiErrorBody` errors {"message", "errors"}. State lives in
memory and is loaded at start from stubs/seed.json. Payment is a billing service and is not
rebuilt: a payment session points at /pay/<id>, a plain page saying the payment was not made.

    python3 stubs/backend.py --port 8080      # then the app's base URL is http://127.0.0.1:8080/api/
Python 3 standard library only.
"""
import argparse
import base64
import datetime as dt
import json
import os
import random
import re
import secrets
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

LOCK = threading.Lock()
S = {}  # the whole in-memory state
ORDER_LABELS = {"new": "جديد", "pending_payment": "بانتظار السداد", "paid": "مدفوع",
                "in_progress": "قيد التنفيذ", "completed": "مكتمل", "cancelled": "ملغي"}
OFFICE_LABELS = {"approved": "معتمد", "pending": "قيد المراجعة", "rejected": "مرفوض"}
NOTE_KEYS = ("id", "title", "body", "created_at", "is_read")
TABLES = ("users", "categories", "cities", "packages", "offices", "services", "orders",
          "messages", "transfers", "withdrawals", "notifications")

class Fail(Exception):
    def __init__(self, status, message, errors=None):
        super().__init__(message)
        self.status, self.message, self.errors = status, message, errors or {}

def stamp(days=0):
    return (dt.datetime.now() + dt.timedelta(days=days)).strftime("%Y-%m-%d %H:%M")

def day(days=0):
    return (dt.date.today() + dt.timedelta(days=days)).isoformat()

def find(table, rid):
    return next((r for r in S[table] if r["id"] == rid), None)

def need(table, rid, ok=lambda r: True):
    row = find(table, rid)
    if row is None or not ok(row):
        raise Fail(404, "العنصر غير موجود")
    return row

def next_id(table):  # ids are never reused, not even after a delete
    S["seq"][table] = max([S["seq"].get(table, 0)] + [r["id"] for r in S[table]]) + 1
    return S["seq"][table]

def invalid(field, msg):
    return Fail(422, msg, {field: [msg]})

def require(body, *fields):
    missing = {f: ["هذا الحقل مطلوب"] for f in fields if body.get(f) is None or str(body[f]).strip() == ""}
    if missing:
        raise Fail(422, "بيانات ناقصة: " + ", ".join(missing), missing)

def as_int(value, field):
    try:
        return int(value)
    except (TypeError, ValueError):
        raise invalid(field, "قيمة غير صالحة")

def paginate(items, q, per_page=20):
    page = max(1, as_int(q.get("page", 1), "page"))
    per = max(1, min(100, as_int(q.get("per_page", per_page), "per_page")))
    return {"items": items[(page - 1) * per: page * per], "page": page, "per_page": per,
            "total": len(items), "last_page": max(1, -(-len(items) // per))}

def load(path):
    with open(path, encoding="utf-8") as f:
        d = json.load(f)
    for t in TABLES:
        S[t] = d[t]
    for t in ("messages", "transfers", "withdrawals", "notifications"):
        for r in S[t]:
            r["created_at"] = stamp(-r.pop("days_ago", 0))
    for o in S["offices"]:
        left = o.pop("package_days_left", None)
        o["package_expires_at"] = day(left) if left is not None else None
    S["payments"] = []
    for o in S["orders"]:
        svc = find("services", o["service_id"])
        o.update(number=f"ORD-{o['id']:06d}", service_name=svc["name"], office_id=svc["office_id"],
                 total=float(svc["price"]), created_at=stamp(-o.pop("created_days_ago", 0)),
                 expected_completion_date=day(o.pop("due_in_days", svc["duration_days"])))
        paid = o.pop("paid_days_ago", None)
        o["paid_at"] = stamp(-paid) if paid is not None else None
        if paid is not None:
            S["payments"].append({"id": len(S["payments"]) + 1, "kind": "order", "ref": o["id"],
                                  "amount": o["total"], "status": "paid", "paid_at": o["paid_at"]})
    for u in S["users"]:
        bal = 0.0
        for t in sorted((t for t in S["transfers"] if t["user_id"] == u["id"]), key=lambda t: t["id"]):
            t["amount"] = float(t["amount"])
            bal += t["amount"]
            t["balance_after"] = bal
    S.update(tokens={}, captchas={}, devices=[], seq={})

# ---------- JSON views (keys as the app's data model classes decode them) ----------

def user_json(u):
    return row_json(u, ("id", "name", "email", "phone"))

def office_ref(oid):
    o = find("offices", oid)
    return {"id": oid, "office_name": o["office_name"] if o else None}

def service_json(s):
    cat, city = find("categories", s.get("category_id")), find("cities", s.get("city_id"))
    return {"id": s["id"], "name": s["name"], "description": s.get("description"),
            "price": float(s["price"]), "duration_days": s.get("duration_days"),
            "category": cat and {"id": cat["id"], "name": cat["name"]},
            "city": city and {"id": city["id"], "name": city["name"]}, "office": office_ref(s["office_id"])}

def order_json(o):
    open_ = o["status"] not in ("completed", "cancelled")
    return {"id": o["id"], "order_number": o["number"], "service_name": o["service_name"],
            "status": o["status"], "status_label": ORDER_LABELS.get(o["status"], o["status"]),
            "price": o["total"], "total": o["total"], "currency": "SAR", "notes": o.get("notes"),
            "office": office_ref(o["office_id"]), "service": {"id": o["service_id"], "name": o["service_name"]},
            "payments": [{"id": p["id"], "amount": p["amount"], "status": p["status"], "paid_at": p.get("paid_at")}
                         for p in S["payments"] if p["kind"] == "order" and p["ref"] == o["id"]],
            "created_at": o["created_at"], "paid_at": o.get("paid_at"),
            "expected_completion_date": o["expected_completion_date"],
            "is_overdue": open_ and o["expected_completion_date"] < day()}

def office_json(o):
    pkg, city = find("packages", o.get("package_id")), find("cities", o.get("city_id"))
    return {"id": o["id"], "office_name": o["office_name"], "status": o["status"],
            "status_label": OFFICE_LABELS.get(o["status"], o["status"]), "is_activated": o["is_activated"],
            "city": city and city["name"], "city_id": o.get("city_id"), "rejection_reason": o.get("rejection_reason"),
            "package_name": pkg and pkg["name"], "package_expires_at": o.get("package_expires_at") if pkg else None,
            "effective_commission_percent": float(pkg["commission_percent"] if pkg else o["commission_percent"]),
            **{k: o.get(k) for k in ("description", "short_address", "maps_url", "iban")}}

def message_json(m):
    return row_json(m, ("id", "sender_type", "body", "created_at", "read_at"))

def row_json(r, keys):
    return {k: r.get(k) for k in keys}

def notify(user_id, title, body):
    S["notifications"].append({"id": next_id("notifications"), "user_id": user_id, "title": title,
                               "body": body, "is_read": False, "created_at": stamp()})

# ---------- captcha: random digits drawn with a 5x7 font into a grayscale PNG ----------

FONT = ["01110100011001110101110011000101110", "00100011000010000100001000010001110",
        "01110100010000100010001000100011111", "11110000010000101110000010000111110",
        "00010001100101010010111110001000010", "11111100001111000001000011000101110",
        "00110010001000011110100011000101110", "11111000010001000100010000100001000",
        "01110100011000101110100011000101110", "01110100011000101111000010001001100"]

def png(width, height, pixels):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\0" + bytes(pixels[y * width:(y + 1) * width]) for y in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 0, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def captcha_png(text, scale=4):
    w, h = 12 + len(text) * (5 * scale + 8), 7 * scale + 20
    px = [random.randint(215, 255) for _ in range(w * h)]
    for i, ch in enumerate(text):
        x0, y0, ink = 10 + i * (5 * scale + 8), 10 + random.randint(-5, 5), random.randint(0, 90)
        for b, bit in enumerate(FONT[int(ch)]):
            if bit == "1":
                for dy in range(scale):
                    for dx in range(scale):
                        px[(y0 + b // 5 * scale + dy) * w + x0 + b % 5 * scale + dx] = ink
    for _ in range(3):  # a few noise lines
        y, slope = random.randrange(h), random.uniform(-0.4, 0.4)
        for x in range(w):
            yy = int(y + slope * x)
            if 0 <= yy < h:
                px[yy * w + x] = 120
    return png(w, h, px)

def check_captcha(body):
    expected = S["captchas"].pop(str(body.get("captcha_id")), None)  # every answer is good once
    if expected is None or str(body.get("captcha_answer", "")).strip() != expected:
        raise invalid("captcha_answer", "رمز التحقق غير صحيح")

# ---------- handlers: each takes the request context and the path ids, returns (data, message) ----------

def visible(s):
    o = find("offices", s["office_id"])
    return bool(o and o["status"] == "approved" and o["is_activated"])

def h_services(c):
    items = [s for s in S["services"] if visible(s)]
    if c.q.get("category_id"):
        cid = as_int(c.q["category_id"], "category_id")
        items = [s for s in items if s.get("category_id") == cid]
    return paginate([service_json(s) for s in items], c.q), None

def h_service(c, sid):
    return service_json(need("services", sid, visible)), None

def h_captcha(c):
    cid, answer = secrets.token_hex(8), "".join(random.choice("0123456789") for _ in range(4))
    S["captchas"][cid] = answer
    return {"id": cid, "image": base64.b64encode(captcha_png(answer)).decode()}, None

def issue(user):
    token = secrets.token_urlsafe(24)
    S["tokens"][token] = user["id"]
    return {"user": user_json(user), "bearer_token": token}

def user_by_email(email):
    return next((u for u in S["users"] if u["email"].lower() == str(email).strip().lower()), None)

def h_register(c):
    b = c.body
    require(b, "name", "email", "password", "password_confirmation", "captcha_id", "captcha_answer")
    if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", str(b["email"]).strip()):
        raise invalid("email", "البريد الإلكتروني غير صالح")
    if user_by_email(b["email"]):
        raise invalid("email", "البريد الإلكتروني مستخدم مسبقاً")
    if len(str(b["password"])) < 8:
        raise invalid("password", "كلمة المرور يجب ألا تقل عن 8 أحرف")
    if b["password"] != b["password_confirmation"]:
        raise invalid("password_confirmation", "تأكيد كلمة المرور غير مطابق")
    check_captcha(b)
    user = {"id": next_id("users"), "name": str(b["name"]).strip(), "email": str(b["email"]).strip(),
            "phone": b.get("phone"), "password": str(b["password"]), "referral_code": b.get("referral_code")}
    S["users"].append(user)
    return issue(user), "تم إنشاء الحساب"

def h_login(c):
    require(c.body, "email", "password")
    if c.body.get("captcha_id") is not None:
        check_captcha(c.body)
    user = user_by_email(c.body["email"])
    if not user or user["password"] != str(c.body["password"]):
        raise invalid("email", "البريد الإلكتروني أو كلمة المرور غير صحيحة")
    return issue(user), "تم تسجيل الدخول"

def h_forgot(c):
    require(c.body, "email")
    if not user_by_email(c.body["email"]):
        raise invalid("email", "لا يوجد حساب بهذا البريد الإلكتروني")
    return {}, "أرسلنا رابط إعادة تعيين كلمة المرور إلى بريدك"

def h_logout(c):
    S["tokens"].pop(c.token, None)
    return {}, "تم تسجيل الخروج"

def h_device(c):
    token = c.body.get("token") or c.body.get("device_token") or c.body.get("fcm_token")
    if not str(token or "").strip():
        raise invalid("token", "رمز الجهاز مطلوب")
    S["devices"] = [d for d in S["devices"] if d["token"] != token]
    S["devices"].append({"user_id": c.user["id"], "token": token, "platform": c.body.get("platform")})
    return {}, "تم تسجيل الجهاز"

def h_apply(c):
    require(c.body, "office_name")
    if len(c.files) < 3:
        raise invalid("files", "يلزم إرفاق السجل التجاري وهوية المالك وشهادة الآيبان")
    city_id = None
    if c.body.get("city_id"):
        city_id = need_field("cities", c.body["city_id"], "city_id")["id"]
    office = {"id": next_id("offices"), "owner_id": c.user["id"], "office_name": c.body["office_name"].strip(),
              "status": "pending", "is_activated": False, "city_id": city_id, "package_id": None,
              "package_expires_at": None, "commission_percent": 15, "rejection_reason": None,
              "documents": [{"field": n, "filename": f, "size": len(d)} for n, f, d in c.files]}
    for k in ("owner_name", "owner_id_number", "cr_number", "unified_number", "iban", "short_address",
              "maps_url", "description"):
        office[k] = c.body.get(k)
    S["offices"].append(office)
    return office_json(office), "تم استلام طلبك وهو قيد المراجعة"

def need_field(table, value, field):
    row = find(table, as_int(value, field))
    if row is None:
        raise invalid(field, "القيمة المختارة غير موجودة")
    return row

def own_order(c, oid):
    return need("orders", oid, lambda o: o["customer_id"] == c.user["id"])

def h_orders(c):
    mine = [order_json(o) for o in reversed(S["orders"]) if o["customer_id"] == c.user["id"]]
    return paginate(mine, c.q), None

def h_order(c, oid):
    return order_json(own_order(c, oid)), None

def h_create_order(c):
    require(c.body, "service_id")
    svc = need_field("services", c.body["service_id"], "service_id")
    if not visible(svc):
        raise invalid("service_id", "الخدمة غير متاحة")
    oid = next_id("orders")
    order = {"id": oid, "number": f"ORD-{oid:06d}", "customer_id": c.user["id"], "service_id": svc["id"],
             "service_name": svc["name"], "office_id": svc["office_id"], "status": "pending_payment",
             "total": float(svc["price"]), "notes": c.body.get("notes"), "created_at": stamp(), "paid_at": None,
             "expected_completion_date": day(svc.get("duration_days") or 0)}
    S["orders"].append(order)
    notify(find("offices", svc["office_id"])["owner_id"], "طلب جديد",
           f"طلب جديد {order['number']} على خدمة {svc['name']}")
    return order_json(order), "تم إنشاء الطلب"

def payment_session(c, kind, ref, amount):
    pid = len(S["payments"]) + 1
    S["payments"].append({"id": pid, "kind": kind, "ref": ref, "amount": amount, "status": "pending",
                          "paid_at": None, "created_at": stamp()})
    return {"payment_url": f"{c.base}/pay/{pid}", "payment_id": pid, "requires_payment": True,
            "fully_paid_from_wallet": False}

def h_pay(c, oid):
    order = own_order(c, oid)
    if order["status"] not in ("new", "pending_payment"):
        raise invalid("order", "لا يمكن سداد هذا الطلب")
    return payment_session(c, "order", oid, order["total"]), "انتقل إلى صفحة الدفع"

def list_messages(order, reader):
    for m in S["messages"]:
        if m["order_id"] == order["id"] and m["sender_type"] != reader and not m.get("read_at"):
            m["read_at"] = stamp()
    return {"items": [message_json(m) for m in S["messages"] if m["order_id"] == order["id"]]}, None

def post_message(c, order, sender):
    text = c.body.get("body") or c.body.get("message")
    if not str(text or "").strip():
        raise invalid("body", "نص الرسالة مطلوب")
    msg = {"id": next_id("messages"), "order_id": order["id"], "sender_type": sender, "body": str(text).strip(),
           "created_at": stamp(), "read_at": None}
    S["messages"].append(msg)
    if sender == "customer":
        notify(find("offices", order["office_id"])["owner_id"], "رسالة جديدة",
               f"رسالة من العميل على الطلب {order['number']}")
    else:
        notify(order["customer_id"], "رسالة جديدة", f"رد {office_ref(order['office_id'])['office_name']} على طلبك {order['number']}")
    return message_json(msg), "تم إرسال الرسالة"

def h_messages(c, oid):
    return list_messages(own_order(c, oid), "customer")

def h_send(c, oid):
    return post_message(c, own_order(c, oid), "customer")

def h_wallet(c):
    bal = sum(t["amount"] for t in S["transfers"] if t["user_id"] == c.user["id"] and t["status"] == "completed")
    return {"balance": float(bal), "currency": "SAR"}, None

def h_transfers(c):
    keys = ("id", "amount", "type", "status", "note", "balance_after", "created_at")
    rows = [row_json(t, keys) for t in reversed(S["transfers"]) if t["user_id"] == c.user["id"]]
    return paginate(rows, c.q), None

def h_notifications(c):
    rows = [row_json(n, NOTE_KEYS) for n in reversed(S["notifications"]) if n["user_id"] == c.user["id"]]
    return {"items": rows, "unread_count": sum(not n["is_read"] for n in rows)}, None

def h_read(c, nid):
    n = need("notifications", nid, lambda n: n["user_id"] == c.user["id"])
    n["is_read"] = True
    return row_json(n, NOTE_KEYS), "تم التعليم كمقروء"

def my_office(c, oid):
    return need("offices", oid, lambda o: o["owner_id"] == c.user["id"])

def h_offices(c):
    return [office_json(o) for o in S["offices"] if o["owner_id"] == c.user["id"]], None

def h_profile(c, oid):
    office, b = my_office(c, oid), c.body
    if "office_name" in b and not str(b["office_name"] or "").strip():
        raise invalid("office_name", "اسم المكتب مطلوب")
    if b.get("city_id") is not None:
        office["city_id"] = need_field("cities", b["city_id"], "city_id")["id"]
    for k in ("office_name", "description", "short_address", "maps_url", "iban", "phone", "email"):
        if k in b:
            office[k] = b[k].strip() if isinstance(b[k], str) else b[k]
    return office_json(office), "تم تحديث بيانات المكتب"

def h_office_services(c, oid):
    my_office(c, oid)
    return paginate([service_json(s) for s in S["services"] if s["office_id"] == oid], c.q, 50), None

def h_create_service(c, oid):
    office, b = my_office(c, oid), c.body
    require(b, "name", "price")
    try:
        price = float(b["price"])
    except (TypeError, ValueError):
        price = -1
    if price < 0:
        raise invalid("price", "السعر غير صالح")
    days = as_int(b.get("duration_days") or 1, "duration_days")
    if days < 1:
        raise invalid("duration_days", "المدة غير صالحة")
    cat = need_field("categories", b["category_id"], "category_id")["id"] if b.get("category_id") else None
    city = need_field("cities", b["city_id"], "city_id")["id"] if b.get("city_id") else office.get("city_id")
    svc = {"id": next_id("services"), "office_id": oid, "name": str(b["name"]).strip(),
           "description": b.get("description"), "requirements": b.get("requirements"), "price": price,
           "duration_days": days, "category_id": cat, "city_id": city}
    S["services"].append(svc)
    return service_json(svc), "تمت إضافة الخدمة"

def h_delete_service(c, oid, sid):
    my_office(c, oid)
    S["services"].remove(need("services", sid, lambda s: s["office_id"] == oid))
    return {}, "تم حذف الخدمة"

def h_office_orders(c, oid):
    my_office(c, oid)
    return paginate([order_json(o) for o in reversed(S["orders"]) if o["office_id"] == oid], c.q, 50), None

def office_order(c, oid, order_id):
    my_office(c, oid)
    return need("orders", order_id, lambda o: o["office_id"] == oid)

def h_office_messages(c, oid, order_id):
    return list_messages(office_order(c, oid, order_id), "office")

def h_office_send(c, oid, order_id):
    return post_message(c, office_order(c, oid, order_id), "office")

def h_withdrawals(c, oid):
    my_office(c, oid)
    return {"items": [{"id": w["id"], "amount": float(w["amount"]), "commission": float(w["commission"]),
                       "net_amount": float(w["amount"] - w["commission"]), "status": w["status"],
                       "created_at": w["created_at"]} for w in reversed(S["withdrawals"]) if w["office_id"] == oid]}, None

def h_packages(c, oid):
    my_office(c, oid)
    return S["packages"], None

def h_subscribe(c, oid, pid):
    office, pkg = my_office(c, oid), need("packages", pid)
    if float(pkg["price"] or 0) <= 0:  # a free package is switched to at once, no payment
        office.update(package_id=pkg["id"], package_expires_at=day(pkg["duration_days"]))
        return {"requires_payment": False, "fully_paid_from_wallet": False}, "تم الاشتراك في الباقة"
    return payment_session(c, "package", (oid, pid), float(pkg["price"])), "انتقل إلى صفحة الدفع"

ID = r"(\d+)"
ROUTES = [  # (method, path under /api/, needs token, handler)
    ("GET", "catalog/categories", False, lambda c: (S["categories"], None)),
    ("GET", "catalog/cities", False, lambda c: (S["cities"], None)),
    ("GET", "catalog/services", False, h_services),
    ("GET", f"catalog/services/{ID}", False, h_service),
    ("GET", "auth/captcha", False, h_captcha),
    ("POST", "auth/register/customer", False, h_register),
    ("POST", "auth/login", False, h_login),
    ("POST", "auth/forgot-password", False, h_forgot),
    ("POST", "auth/logout", True, h_logout),
    ("POST", "customer/devices", True, h_device),
    ("POST", "customer/office-application", True, h_apply),
    ("GET", "customer/orders", True, h_orders),
    ("POST", "customer/orders", True, h_create_order),
    ("GET", f"customer/orders/{ID}", True, h_order),
    ("POST", f"customer/orders/{ID}/pay", True, h_pay),
    ("GET", f"customer/orders/{ID}/messages", True, h_messages),
    ("POST", f"customer/orders/{ID}/messages", True, h_send),
    ("GET", "customer/wallet", True, h_wallet),
    ("GET", "customer/wallet/transfers", True, h_transfers),
    ("GET", "customer/notifications", True, h_notifications),
    ("POST", f"customer/notifications/{ID}/read", True, h_read),
    ("GET", "office/list", True, h_offices),
    ("PUT", f"office/{ID}/profile", True, h_profile),
    ("GET", f"office/{ID}/services", True, h_office_services),
    ("POST", f"office/{ID}/services", True, h_create_service),
    ("DELETE", f"office/{ID}/services/{ID}", True, h_delete_service),
    ("GET", f"office/{ID}/orders", True, h_office_orders),
    ("GET", f"office/{ID}/orders/{ID}/messages", True, h_office_messages),
    ("POST", f"office/{ID}/orders/{ID}/messages", True, h_office_send),
    ("GET", f"office/{ID}/withdrawals", True, h_withdrawals),
    ("GET", f"office/{ID}/packages", True, h_packages),
    ("POST", f"office/{ID}/packages/{ID}/subscribe", True, h_subscribe),
]

def parse_multipart(raw, content_type):
    """Small multipart/form-data parser: returns (text fields, [(name, filename, bytes)])."""
    m = re.search(r'boundary="?([^";]+)"?', content_type)
    if not m:
        raise Fail(422, "multipart boundary missing")
    fields, files = {}, []
    for part in raw.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part[2:].partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        head = head.decode("utf-8", "replace")
        name = re.search(r'\bname="([^"]*)"', head)
        filename = re.search(r'\bfilename="([^"]*)"', head)
        if filename:
            files.append((name and name.group(1), filename.group(1), data))
        elif name:
            fields[name.group(1)] = data.decode("utf-8", "replace")
    return fields, files

class Ctx:
    pass

PAY_PAGE = """<!doctype html><html lang="ar" dir="rtl"><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1"><title>الدفع</title></head>
<body style="font-family:sans-serif;padding:24px"><h2>لم تتم عملية الدفع</h2>
<p>هذه خدمة تجريبية محلية لا تتصل ببوابة الدفع، فلم يُخصم أي مبلغ (رقم العملية {pid}).</p>
<p dir="ltr">Payment was not made: this local stand-in does not process payments (payment #{pid}).</p>
</body></html>"""

class Handler(BaseHTTPRequestHandler):
    server_version = "OfficeApiStandIn/1"

    def do_GET(self): self.dispatch("GET")
    def do_POST(self): self.dispatch("POST")
    def do_PUT(self): self.dispatch("PUT")
    def do_DELETE(self): self.dispatch("DELETE")

    def reply(self, status, body, ctype="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def dispatch(self, method):
        url = urlsplit(self.path)
        path = url.path.rstrip("/")
        raw = self.read_body()
        try:
            pay = re.fullmatch(r"/pay/(\d+)", path)
            if pay and method == "GET":
                return self.pay_page(int(pay.group(1)))
            found, route = False, None
            for meth, pattern, auth, fn in ROUTES:
                m = re.fullmatch("/api/" + pattern, path)
                if m:
                    found = True
                    if meth == method:
                        route = (auth, fn, [int(g) for g in m.groups()])
                        break
            if not route:
                raise Fail(405 if found else 404, "Method not allowed" if found else "المسار غير موجود")
            c = Ctx()
            c.q = {k: v[-1] for k, v in parse_qs(url.query).items()}
            c.base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
            c.body, c.files = {}, []
            ctype = self.headers.get("Content-Type") or ""
            if ctype.startswith("multipart/form-data"):
                c.body, c.files = parse_multipart(raw, ctype)
            elif raw.strip():
                try:
                    c.body = json.loads(raw)
                except ValueError:
                    raise Fail(422, "JSON غير صالح")
                if not isinstance(c.body, dict):
                    raise Fail(422, "JSON غير صالح")
            with LOCK:
                if route[0]:
                    header = self.headers.get("Authorization") or ""
                    c.token = header[7:].strip() if header.startswith("Bearer ") else None
                    c.user = find("users", S["tokens"].get(c.token))
                    if c.user is None:
                        raise Fail(401, "Unauthenticated: يلزم تسجيل الدخول")
                data, message = route[1](c, *route[2])
            self.reply(200, {"success": True, "data": data, "message": message})
        except Fail as e:
            self.reply(e.status, {"message": e.message, "errors": e.errors})
        except Exception as e:  # a bug of this stand-in: answer in the error contract anyway
            self.reply(500, {"message": f"server error: {e!r}", "errors": {}})

    def read_body(self):
        if "chunked" not in (self.headers.get("Transfer-Encoding") or "").lower():
            return self.rfile.read(int(self.headers.get("Content-Length") or 0))
        out = b""
        while size := int(self.rfile.readline().split(b";")[0].strip() or b"0", 16):
            out += self.rfile.read(size)
            self.rfile.readline()
        while self.rfile.readline() not in (b"\r\n", b"\n", b""):  # trailers
            pass
        return out

    def pay_page(self, pid):
        with LOCK:
            p = next((p for p in S["payments"] if p["id"] == pid), None)
            if p and p["status"] == "pending":
                p["status"] = "failed"
        if p is None:
            return self.reply(404, b"<!doctype html><p>Not found</p>", "text/html; charset=utf-8")
        self.reply(200, PAY_PAGE.format(pid=pid).encode(), "text/html; charset=utf-8")

def main():
    ap = argparse.ArgumentParser(description="Local stand-in for the app's web API (not the real backend)")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = ap.parse_args()
    load(args.seed)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"listening on 127.0.0.1:{args.port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
