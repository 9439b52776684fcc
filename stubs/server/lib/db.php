<?php
// Shared helpers for the stub backend: data dir, database, request params, JSON replies.

function data_dir(): string {
    $d = getenv('STUB_DATA_DIR') ?: sys_get_temp_dir() . '/acnezone-stub';
    if (!is_dir("$d/uploads")) mkdir("$d/uploads", 0777, true);
    return $d;
}

function db(): PDO {
    static $pdo = null;
    if ($pdo) return $pdo;
    $pdo = new PDO('sqlite:' . data_dir() . '/stub.sqlite', null, null,
        [PDO::ATTR_ERRMODE => PDO::ERRMODE_EXCEPTION, PDO::ATTR_DEFAULT_FETCH_MODE => PDO::FETCH_ASSOC]);
    $pdo->exec('PRAGMA foreign_keys = ON');
    $new = $pdo->query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = 'advice'")->fetchColumn() == 0;
    if ($new) {  // first use: create and seed
        $pdo->beginTransaction();
        $pdo->exec(file_get_contents(__DIR__ . '/../schema.sql'));
        $pdo->exec(file_get_contents(__DIR__ . '/../seed.sql'));
        $pdo->commit();
    }
    return $pdo;
}

function q(string $sql, array $args = []): PDOStatement {
    $st = db()->prepare($sql);
    $st->execute($args);
    return $st;
}

// POST or query field, trimmed; the app sends "null" for unset values.
function param(string $name): string {
    $v = trim((string)($_POST[$name] ?? $_GET[$name] ?? ''));
    return $v === 'null' ? '' : $v;
}

function reply($data, int $http = 200): void {
    http_response_code($http);
    header('Content-Type: application/json; charset=UTF-8');
    echo json_encode($data, JSON_UNESCAPED_UNICODE | JSON_UNESCAPED_SLASHES);
    exit;
}

function fail(int $code, string $message, int $http = 200): void {
    reply(['code' => $code, 'message' => $message], $http);
}

const PROFILE_FIELDS = ['email', 'firstname', 'lastname', 'mobile', 'gender', 'birthdate', 'picture_profile',
    'addr', 'street', 'district', 'state', 'postalcode', 'revenue', 'education', 'occupation'];

// User by login name (or stored e-mail) and login type.
function find_user(string $name, string $logintype): ?array {
    if ($name === '') return null;
    $lt = $logintype === '' ? 'username' : $logintype;
    $u = q('SELECT * FROM users WHERE username = ? AND logintype = ?', [$name, $lt])->fetch()
        ?: q('SELECT * FROM users WHERE email = ? AND logintype = ? ORDER BY id LIMIT 1', [$name, $lt])->fetch();
    return $u ?: null;
}

function profile(array $u): array {
    $p = ['code' => 200, 'user_id' => (string)$u['id']];
    foreach (PROFILE_FIELDS as $f) $p[$f] = (string)($u[$f] ?? '');
    return $p;
}

// Saves upload $field under a fresh name and returns its URL on $host; no file -> HTTP 400.
function save_upload(string $field, string $host): string {
    $f = $_FILES[$field] ?? null;
    if (!$f || $f['error'] !== UPLOAD_ERR_OK || !is_uploaded_file($f['tmp_name'])) {
        $big = $f && in_array($f['error'], [UPLOAD_ERR_INI_SIZE, UPLOAD_ERR_FORM_SIZE]);
        fail(400, $big ? 'File too large (upload_max_filesize ' . ini_get('upload_max_filesize') . ')'
            : 'No file uploaded (' . $field . ')', 400);
    }
    $ext = strtolower(pathinfo($f['name'], PATHINFO_EXTENSION));
    if (!preg_match('/^[a-z0-9]{1,5}$/', $ext)) $ext = 'jpg';
    $name = date('Ymd_His_') . bin2hex(random_bytes(6)) . '.' . $ext;
    if (!move_uploaded_file($f['tmp_name'], data_dir() . '/uploads/' . $name)) {
        fail(500, 'Could not store the file', 500);
    }
    return "http://$host/uploads/$name";
}

// Columns of a tip, news item or product as the app reads them (ids as strings).
const CONTENT_COLS = 'CAST(id AS TEXT) AS id, title, thumbnail, pic, content_short, content_long, content_date, content_by';
