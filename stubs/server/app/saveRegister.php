<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. username, email, password, logintype, gender, birthdate ("null" stored as "")
$username = param('username');
$password = param('password');
$logintype = param('logintype') ?: 'username';
$email = param('email') ?: $username;
if ($username === '' || $password === '') fail(400, 'Please enter e-mail and password');
if ($logintype === 'username' && !filter_var($username, FILTER_VALIDATE_EMAIL)) fail(400, 'Invalid e-mail address');
if (q('SELECT 1 FROM users WHERE logintype = ? AND (username = ? OR email = ?)', [$logintype, $username, $username])->fetch()) {
    if ($logintype === 'facebook') fail(202, 'This account is already registered');
    fail(409, 'This e-mail is already registered');
}
q('INSERT INTO users (username, logintype, password_hash, email, gender, birthdate) VALUES (?, ?, ?, ?, ?, ?)',
    [$username, $logintype, password_hash($password, PASSWORD_DEFAULT), $email, param('gender'), param('birthdate')]);
reply(['code' => 200, 'message' => 'Register success', 'user_id' => db()->lastInsertId()]);
