<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. username, password, logintype (checksum accepted unchecked)
$username = param('username');
$password = param('password');
if ($username === '' || $password === '') fail(400, 'Please enter username and password');
$u = find_user($username, param('logintype'));
if (!$u) fail(404, 'User not found');
if (!password_verify($password, $u['password_hash'])) fail(401, 'Invalid username or password');
reply(profile($u));
