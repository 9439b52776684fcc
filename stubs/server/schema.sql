-- Loaded by lib/db.php when the database is new.
CREATE TABLE users (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  username TEXT NOT NULL,
  logintype TEXT NOT NULL,
  password_hash TEXT NOT NULL,
  email TEXT, firstname TEXT, lastname TEXT, mobile TEXT, gender TEXT, birthdate TEXT,
  picture_profile TEXT, addr TEXT, street TEXT, district TEXT, state TEXT, postalcode TEXT,
  revenue TEXT, education TEXT, occupation TEXT,
  created_at TEXT DEFAULT CURRENT_TIMESTAMP,
  UNIQUE (username, logintype)
);
CREATE TABLE devices (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  user_id INTEGER NOT NULL REFERENCES users(id),
  logintype TEXT, notification_key TEXT, udid TEXT NOT NULL, os TEXT,
  updated_at TEXT DEFAULT CURRENT_TIMESTAMP,
  UNIQUE (user_id, udid)
);
CREATE TABLE results (
  id INTEGER PRIMARY KEY AUTOINCREMENT,
  user_id INTEGER REFERENCES users(id),
  username TEXT, logintype TEXT, zone_id INTEGER,
  ans1 INTEGER, ans2 INTEGER, ans3 INTEGER, ans4 INTEGER,
  ans5 INTEGER, ans6 INTEGER, ans7 INTEGER, ans8 INTEGER,
  result_pic TEXT,
  created_at TEXT DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE tips (id INTEGER PRIMARY KEY, title, thumbnail, pic, content_short, content_long, content_date, content_by);
CREATE TABLE news (id INTEGER PRIMARY KEY, title, thumbnail, pic, content_short, content_long, content_date, content_by);
-- skin_type: 0 dry, 1 normal, 2 combination, 3 oily
CREATE TABLE products (id INTEGER PRIMARY KEY, title, thumbnail, pic, content_short, content_long, content_date, content_by,
  skin_type INTEGER NOT NULL);
CREATE TABLE zones (id INTEGER PRIMARY KEY, text TEXT NOT NULL);
-- kind: age (u20, 20s, 30p), gender (male, female), skin (0-3), sensitive (1),
-- env (0-3), sleep/drink/sweetmeat/strain/cigarette (1)
CREATE TABLE advice (kind TEXT NOT NULL, code TEXT NOT NULL, title TEXT NOT NULL,
  text TEXT NOT NULL, PRIMARY KEY (kind, code));
