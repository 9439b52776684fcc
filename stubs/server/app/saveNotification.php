<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. username, user_id, logintype, notification_key, udid, os
$uid = param('user_id');
$u = ctype_digit($uid) ? q('SELECT * FROM users WHERE id = ?', [$uid])->fetch() : null;
$u = $u ?: find_user(param('username'), param('logintype'));
if (!$u) fail(404, 'User not found');
$key = param('notification_key');
$udid = param('udid') ?: $key;
if ($udid === '') fail(400, 'No device id');
q('INSERT INTO devices (user_id, logintype, notification_key, udid, os) VALUES (?, ?, ?, ?, ?)
   ON CONFLICT (user_id, udid) DO UPDATE SET notification_key = excluded.notification_key, updated_at = CURRENT_TIMESTAMP',
    [$u['id'], $u['logintype'], $key, $udid, param('os')]);
reply(['code' => 200, 'message' => 'Device saved']);
