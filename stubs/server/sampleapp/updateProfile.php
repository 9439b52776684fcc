<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. username, logintype + profile fields; personal_title, subdistrict, descriptionProfile are ignored
$u = find_user(param('username'), param('logintype'));
if (!$u) fail(404, 'User not found');
$vals = [];
foreach (PROFILE_FIELDS as $f) $vals[] = param($f);
$vals[0] = $vals[0] ?: (string)$u['email'];  // keep the e-mail when none is sent
$vals[] = $u['id'];
q('UPDATE users SET ' . implode(' = ?, ', PROFILE_FIELDS) . ' = ? WHERE id = ?', $vals);
reply(['code' => 200, 'message' => 'Profile updated']);
